/*
 * A started service that opens the database's writable connection on an io thread and then stops
 * itself for that start; it never allows binding.
 */
package cn.alnora.commonsdk.room.database;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.reactivex.schedulers.Schedulers;

/**
 * Started after a log-in: opens the app's database off the main thread, so the H5 player finds it
 * ready, then stops.
 */
public class InitDadaBaseService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Schedulers.io().scheduleDirect(() -> {
            AppDataBase.getInstance(this).getOpenHelper().getWritableDatabase();
            // stopSelf(startId) stops the service only if no later start has arrived, so an
            // overlapping start keeps it running for its own work.
            stopSelf(startId);
        });
        // Not sticky: if the process is killed first, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

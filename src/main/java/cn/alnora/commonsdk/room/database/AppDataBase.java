/*
 * Declares the Room database over the two entity tables and hands out one process-wide instance,
 * built lazily on first request under double-checked locking.
 */
package cn.alnora.commonsdk.room.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.alnora.commonsdk.room.dao.HttpRequestDao;
import cn.alnora.commonsdk.room.dao.LocalMapDao;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.commonsdk.room.table.LocalMap;

/**
 * The app's database: the H5 player's queued requests and its key-value store. Callers use it off
 * the main thread.
 */
@Database(entities = {HttpRequest.class, LocalMap.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    private static final String DB_NAME = "utalk.db";
    // volatile, so a thread that skips the lock never sees a partly built instance.
    private static volatile AppDataBase instance;

    public static AppDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDataBase.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep alive
                    // whichever activity or service asked first; the second null check stops two
                    // racing threads from building two databases.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDataBase.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract HttpRequestDao httpRequestDao();

    public abstract LocalMapDao localMapDao();
}

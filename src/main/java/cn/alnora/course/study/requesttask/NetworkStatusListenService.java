/*
 * Service that replays stored HTTP requests once the device is online. It starts a worker thread
 * on creation and on each connectivity broadcast that shows a change from offline to online. That
 * thread reads status-0 rows from AppDataBase, marks duplicates as cancelled and hands each
 * remaining request to ServiceConnector. The taskLoading flag, written on the worker thread and
 * read by the caller, keeps a second load from starting while one runs.
 */
package cn.alnora.course.study.requesttask;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.commonsdk.utils.NetworkUtils;
import cn.alnora.course.study.service2.ServiceConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class NetworkStatusListenService extends Service {

    public static  final String TAG = NetworkStatusListenService.class.getSimpleName();

    private boolean networkConnected;

    private BroadcastReceiver receiver;

    /**
     * volatile because the load thread sets it, while onCreate and the receiver read it on the
     * main thread.
     */
    private volatile boolean taskLoading;

    private NetworkStatusBinder binder;

    public class NetworkStatusBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debugWithTag(TAG, "  task service on create ");
        // The state is recorded before the receiver exists. A broadcast that arrives while already
        // online then finds networkConnected true and does not start a second load.
        networkConnected = NetworkUtils.isNetworkAvailable();
        if(networkConnected) {
            loadPendingTasks();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    LogUtils.debugWithTag(TAG, "  net work status chang previousStatus " + networkConnected);
                    // Only the false-to-true transition loads. Online-to-online, or any change
                    // ending offline, just updates the flag on the next line.
                    if(!networkConnected && NetworkUtils.isNetworkAvailable()) {
                        loadPendingTasks();
                    }
                    networkConnected = NetworkUtils.isNetworkAvailable();
                }
            };
        }
        registerReceiver(receiver,intentFilter);
        binder = new NetworkStatusBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debugWithTag(TAG, "  task service destroy " + taskLoading);
        unregisterReceiver(receiver);
    }

    /**
     * Returns at once while taskLoading is true. Otherwise the whole read-merge-dispatch runs on a
     * new thread, so the database is not queried on the caller's thread.
     */
    private void loadPendingTasks() {
        LogUtils.debugWithTag(TAG, "  task service load : " + taskLoading);
        if(taskLoading) {
            return;
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    LogUtils.debugWithTag(TAG, "  task service load run start " + taskLoading);
                    taskLoading = true;
                    AppDataBase dataBase = AppDataBase.getInstance(AppContextHolder.getContext());
                    if(dataBase == null) {
                        return;
                    }
                    List<HttpRequest> list = dataBase.httpRequestDao().selectByStatus(0);
                    LogUtils.debugWithTag(TAG, "  task  list size : " + list.size());
                    // Merging edits list in place before dispatch, so only the surviving requests
                    // are bound below.
                    mergeDuplicateRequests(dataBase, list);

                    for(int i=0;i< list.size();i++) {
                        HttpRequest request = list.get(i);
                        LogUtils.debugWithTag(TAG, "  send request id : " + request.getReqId());
                        ServiceConnector.getInstance().bindRequestTask(AppContextHolder.getContext(), request);
                    }
                    taskLoading = false;
                    LogUtils.debugWithTag(TAG, "  task service load run finish " + taskLoading);
                } catch (Exception e) {
                    // Clearing the flag here lets a later connectivity change retry after a failed
                    // load.
                    taskLoading = false;
                    LogUtils.debugWithTag(TAG ," load task error : " + e.getMessage());
                }
            }
        }.start();
    }

    // merge duplicate requests
    private void mergeDuplicateRequests(AppDataBase dataBase, List<HttpRequest> list) {

        LogUtils.debugWithTag(TAG ," list merge before size : " + list.size());
        LogUtils.debugWithTag(TAG ," list merge before : " + list);

        ArrayList<HttpRequest> cancelList = new ArrayList<>();

        // Reversing first makes the LinkedHashSet keep the last occurrence of each request,
        // because add rejects later equal elements. Equality is whatever HttpRequest.equals and
        // hashCode define.
        Collections.reverse(list);

        LinkedHashSet<HttpRequest> mergeLinkedHashSet = new LinkedHashSet<>();

        for(int i=0; i< list.size();i++) {
            HttpRequest request = list.get(i);
            boolean isSucceed = mergeLinkedHashSet.add(request);
            if(!isSucceed) {
                LogUtils.debugWithTag(TAG ," is succeed : " + isSucceed + " id " + request.getId());
                // A rejected duplicate is marked code 205 and status 3 and collected for the
                // database update below, so it no longer matches the status-0 query.
                request.setCode(205);
                request.setStatus(3);
                // Inserting at the front undoes the reversal, keeping cancelled rows in their
                // original order.
                cancelList.add(0, request);
            }
        }

        list.clear();
        list.addAll(mergeLinkedHashSet);
        // Reversing back orders survivors by their last position. For example, [A1, B, A2] with A1
        // equal to A2 becomes [B, A2], and A1 is cancelled.
        Collections.reverse(list);

        dataBase.httpRequestDao().update(cancelList.toArray(new HttpRequest [0]));

        LogUtils.debugWithTag(TAG ," list merge after size : " + list.size());
        LogUtils.debugWithTag(TAG ," list merge after : " + list);


        LogUtils.debugWithTag(TAG ," cancel list size : " + cancelList.size());
        LogUtils.debugWithTag(TAG ," cancel list : " + cancelList);
    }
}

/*
 * A lazily created process-wide singleton that binds three background services (the local web
 * server, the network status listener and the request task queue) and keeps their binders. Each
 * bind method stores the context it is given in appContext and uses it for the bind intent. For
 * the web server, the server is started on connect, or through the live binder when already bound.
 * Request tasks go straight to the binder when bound, wait in pendingRequests while a bind is in
 * flight, and are flushed in arrival order in the connection callback. The running flag is set
 * only by callers and is not touched by the bind logic.
 */
package cn.alnora.course.study.service2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.course.study.localserver.WebServerService;
import cn.alnora.course.study.requesttask.NetworkStatusListenService;
import cn.alnora.course.study.requesttask.RequestTaskService;

public class ServiceConnector {
    /**
     * The log tag passed to every verbose log call in this class.
     */
    public static final String TAG = "a";

    /**
     * volatile makes sure that the double-checked lock in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private volatile static ServiceConnector INSTANCE = null;
    private Context appContext;
    private volatile boolean running;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static ServiceConnector getInstance() {
        if (INSTANCE == null) {
            synchronized (ServiceConnector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServiceConnector();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the value last passed to setRunning; it starts as false.
     */
    public synchronized boolean isServerRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    private WebServerService.LocalBinder webServerBinder;
    private NetworkStatusListenService.NetworkStatusBinder networkStatusBinder;
    private RequestTaskService.RequestTaskBinder requestTaskBinder;

    /**
     * Each is set true in onServiceConnected and false in onServiceDisconnected; the bind methods
     * read them to decide whether to bind again.
     */
    private boolean webServerBound, networkStatusBound, requestTaskBound;

    /**
     * True while a request task binding is registered but its binder has not arrived yet.
     */
    private boolean requestTaskBinding;
    /**
     * Holds requests that arrive while requestTaskBinding is true. It is guarded by this
     * connector's lock and drained in insertion order on connect.
     */
    private final List<HttpRequest> pendingRequests = new ArrayList<>();

    /**
     * On connect the binder is stored and startServer is called at once, so every successful bind
     * also starts the server.
     */
    private ServiceConnection webServerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.verboseWithTag(TAG, " bind webServer success ");
            // The cast assumes the service returns its LocalBinder; any other binder type throws
            // ClassCastException here.
            webServerBinder = (WebServerService.LocalBinder) service;
            webServerBinder.startServer();
            webServerBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.verboseWithTag(TAG, "  webServer disconnected ");
            // Clearing the binder and flag makes the next bindWebServer call go through
            // bindService instead of using a dead binder.
            webServerBinder = null;
            webServerBound = false;
        }
    };
    private ServiceConnection networkStatusConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.verboseWithTag(TAG, " bind network status listen success ");
            networkStatusBinder = (NetworkStatusListenService.NetworkStatusBinder) service;
            networkStatusBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.verboseWithTag(TAG, "  network status listen service disconnected ");
            networkStatusBinder = null;
            networkStatusBound = false;
        }
    };
    private ServiceConnection requestTaskConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.verboseWithTag(TAG, " bind request task service success ");
            // This takes the same lock as bindRequestTask, so a request cannot be added to
            // pendingRequests partway through the flush.
            synchronized (ServiceConnector.this) {
                requestTaskBinder = (RequestTaskService.RequestTaskBinder) service;
                requestTaskBound = true;
                // Once bound is set and binding is cleared, later bindRequestTask calls go
                // straight to the binder.
                requestTaskBinding = false;
                // Replays queued requests in arrival order, for example A then B if they came in
                // during the bind, and then empties the queue so none is sent twice.
                for (HttpRequest pending : pendingRequests) {
                    requestTaskBinder.addRequest(pending);
                }
                pendingRequests.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.verboseWithTag(TAG, "  request task service disconnected ");
            synchronized (ServiceConnector.this) {
                requestTaskBinder = null;
                requestTaskBound = false;
                // Setting binding to true makes later requests queue instead of starting a new
                // bind; they are delivered if the system reconnects this same connection.
                requestTaskBinding = true;
            }
        }
    };

    /**
     * 已绑定时不再重复绑定，一个Service只应该精确的创建一次。
     */
    public void bindNetworkStatusService(Context context) {
        // Replaces whatever context an earlier bind call stored in the shared field.
        appContext = context;
        LogUtils.verboseWithTag(TAG, " bind NetworkStatusListenService : " + networkStatusBound);
        // The flag turns true only in onServiceConnected, so each call made before that callback
        // issues its own bindService.
        if (!networkStatusBound) {
            Intent intent = new Intent(appContext, NetworkStatusListenService.class);
            appContext.bindService(intent, networkStatusConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void bindWebServer(Context context) {
        appContext = context;
        LogUtils.verboseWithTag(TAG, " bind webServer : " + webServerBound + " | webServerBinder : " + webServerBinder);
        // When already connected, the server is restarted through the live binder; otherwise
        // startServer runs from onServiceConnected after the bind.
        if (webServerBound && webServerBinder != null) {
            webServerBinder.startServer();
        } else {
            Intent intent = new Intent(appContext, WebServerService.class);
            appContext.bindService(intent, webServerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * synchronized on the connector, the same lock the request-task callbacks take, so the
     * three-way choice below sees bound, binding and the queue in one consistent state.
     */
    public synchronized void bindRequestTask(Context context, HttpRequest request) {
        appContext = context;
        LogUtils.verboseWithTag(TAG, " bind request task : " + requestTaskBound + " | requestTaskBinder : " + requestTaskBinder);
        // With a live binder the request is queued directly; otherwise it travels as the
        // "request" extra on the bind intent, or waits in pendingRequests while a bind is in
        // progress, and a null request is not attached.
        if (requestTaskBound && requestTaskBinder != null) {
            requestTaskBinder.addRequest(request);
        } else if (requestTaskBinding) {
            if (request != null) pendingRequests.add(request);
        } else {
            Intent intent = new Intent(appContext, RequestTaskService.class);
            if (request != null) intent.putExtra("request", request);
            // bindService returns false when the service can't be bound; binding then stays false
            // and the next call tries a fresh bind.
            requestTaskBinding = appContext.bindService(intent, requestTaskConnection, Context.BIND_AUTO_CREATE);
        }
    }

}

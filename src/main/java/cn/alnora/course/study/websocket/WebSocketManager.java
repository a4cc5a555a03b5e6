/*
 * Keeps one process-wide socket.io client and hands it to WebSocketService through the service's
 * bound binder. init and reconnect tear down any previous socket and call initSocket. initSocket
 * builds a new socket from the SocketUtils query and the app's OkHttpClient. If no binder exists
 * yet, it binds the service, and onServiceConnected later passes mSocket to the binder and sets
 * isConnected. start, pause, sendKick and stopSend reach the binder only when isBinderReady finds
 * both a socket and a binder, while close and onServiceDisconnected clear the socket and the
 * connected flag.
 */
package cn.alnora.course.study.websocket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.OkHttpClient;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.utils.SocketUtils;
import cn.alnora.repository.manager.RepositoryManager;

import java.net.URISyntaxException;

/**
 * 管理 socket.io 连接，并绑定 WebSocketService 发送时长
 */
public class WebSocketManager implements SocketController {

    public static final String TAG = "c";

    /**
     * Assigned to options.path in initSocket, so it sets the socket.io endpoint path rather than a
     * namespace in the URL.
     */
    public static final String NAMESPACE = "/unipusio";
    /**
     * 用户活动 socket 路径
     */
    public static final String PATH_USER_ACTIVITIES = "/userActivities";

    /**
     * 重连次数
     */
    public static final int RECONNECT_ATTEMPTS = 100;
    /**
     * 重连时间
     */
    public static final int RECONNECT_DELAY_MS = 10 * 1000;
    /**
     * SOCKET 连接超时时长
     */
    public static final int CONNECT_TIMEOUT_MS = 30 * 1000;


    /**
     * Only the websocket transport is offered, so the client does not begin with HTTP
     * long-polling.
     */
    private String[] transports = {"websocket"};

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile WebSocketManager instance;
    private Socket mSocket;
    /**
     * True from onServiceConnected until close or onServiceDisconnected; while true, init returns
     * at once and isBinderReady may trigger reconnect.
     */
    private boolean isConnected;
    /**
     * Set by bindService and passed by isBinderReady to reconnect, so it stays null until the
     * service has been bound once.
     */
    private Context context;


    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; close leaves it set, so the
     * next initSocket hands its new socket straight to the same binder instead of binding again.
     */
    private WebSocketService.WebSocketBinder binder;

    private WebSocketManager() {
    }

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化 socket
     *
     * @param context
     */
    private void initSocket(final Context context) {
        try {
            final String socketResProtocol = SocketUtils.getSocketQuery();
            LogUtils.verboseWithTag(TAG," init socket.io socketQuery : " + socketResProtocol);
            // An empty query ends setup before any socket is built; mSocket keeps its previous
            // value and the service is not bound.
            if ((TextUtils.isEmpty(socketResProtocol) )) {
                return;
            }
            IO.Options options = new IO.Options();
            options.path = NAMESPACE;
            options.transports = transports;
            options.reconnectionAttempts = RECONNECT_ATTEMPTS;
            options.reconnectionDelay = RECONNECT_DELAY_MS;
            options.timeout = CONNECT_TIMEOUT_MS;
            options.forceNew = true;
            options.query = socketResProtocol;
            // The app's own client, with its headers and the server setting.
            OkHttpClient client = RepositoryManager.INSTANCE.obtainRepositoryComponent(context).okHttpClient();
            options.callFactory = client;
            options.webSocketFactory = client;
            // IO.socket only builds the client; the actual connect happens later in the binder's
            // registerListeners.
            mSocket = IO.socket("https://content.example" + PATH_USER_ACTIVITIES, options);


            // Without a binder the socket waits for onServiceConnected to call connect(mSocket);
            // with one it is handed over now, and the binder first closes its previous socket
            // state if it has any.
            if(binder == null) {
                bindService(context);
            }else {
                connect(mSocket);
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
            logSocketNull();
            LogUtils.debugWithTag(TAG," init socket.io error ");
        }
    }

    /**
     * 服务初始化
     */
    public void bindService(Context context) {
        this.context = context;
        Intent intent = new Intent(this.context, WebSocketService.class);
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void close() {
        // Clearing the flag first keeps isBinderReady from starting a reconnect while the socket
        // is being torn down.
        isConnected = false;
        if (binder != null) {
            binder.close();
        }
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
        mSocket = null;
    }

    @Override
    public void connect(Socket socket) {
        // Passes the field mSocket to the binder, and only once both a binder and a socket exist.
        if (binder != null && mSocket != null) {
            binder.connect(mSocket);
        }
    }

    @Override
    public void pause() {
        if (!isBinderReady(binder, context)) return;
        binder.pause();
    }

    /**
     * Synchronized with reconnect so two setups cannot interleave. Once connected it does nothing;
     * otherwise it closes the binder's socket state and disconnects the old client before
     * initSocket builds a replacement.
     */
    public synchronized void init(final Context context) {
        LogUtils.verboseWithTag(TAG," init socket.io isConnected : " + isConnected);
        if (isConnected) {
            return;
        }
        if(binder != null){
            binder.close();
        }
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
        initSocket(context);
    }

    public synchronized void reconnect(Context context) {
        LogUtils.verboseWithTag(TAG," re connect socket : " + isConnected);
        // Rebuilds only when the socket or the binder is missing; with both present the current
        // setup is kept, even if the socket is disconnected.
        if(mSocket != null && binder != null){
            return;
        }
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
        if(binder != null){
            binder.close();
        }
        initSocket(context);
    }



    @Override
    public void sendKick(String module, String moduleGroup, String url) {
        if (!isBinderReady(binder, context)) return;
        binder.sendKick(module, moduleGroup, url);
    }

    @Override
    public void start() {
        if (!isBinderReady(binder, context)) return;
        binder.start();
    }

    @Override
    public void stopSend(boolean newPressed) {
        if (!isBinderReady(binder, context)) return;
        binder.stopSend(newPressed);

    }

    /**
     * Gate for every forwarded call, each of which passes the binder and context fields. With no
     * socket or no binder the call is dropped and logged, and if isConnected is still true a full
     * reconnect is started first.
     */
    private boolean isBinderReady(WebSocketService.WebSocketBinder webSocketBinder, Context context) {
        if (mSocket == null || webSocketBinder == null) {
            if (isConnected) {
                reconnect(context);
            }
            logSocketNull();
            return false;
        }
        return true;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            if (iBinder instanceof WebSocketService.WebSocketBinder) {
                LogUtils.verboseWithTag(TAG," bind webSocket success ");
                binder = (WebSocketService.WebSocketBinder) iBinder;
                // The socket built before binding is handed over here; isConnected is set only
                // after a WebSocketBinder arrives.
                connect(mSocket);
                isConnected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.verboseWithTag(TAG,"  webSocket disconnected ");
            // Called when the connection to the bound service is lost; all local state is cleared
            // so the next init builds everything again.
            if (mSocket != null && mSocket.connected()) {
                mSocket.disconnect();
            }
            isConnected = false;
            mSocket = null;
            binder = null;
        }
    };


    private void logSocketNull() {
        LogUtils.debugWithTag(TAG," mSocket or webSocketBinder is null : " + mSocket + "  webSocketBinder : " + binder);
    }




}

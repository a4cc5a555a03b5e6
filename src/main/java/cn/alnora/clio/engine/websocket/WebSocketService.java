/*
 * A bound Android service that owns one OkHttp WebSocket, driven by WebSocketBinder through a
 * small state machine (idle, connecting, connected, closed, reconnecting, failed). init builds the
 * client, request and retry policy once, and connect opens the socket. Each socket gets a fresh
 * listener that updates the state and forwards events to the external listener, mostly only when
 * they come from the current socket. Failures other than a plain socket close post a delayed
 * message to ReconnectHandler, which calls connect after a backoff delay; after too many attempts
 * the state becomes failed. shutdown drops pending retries and closes the socket.
 */
package cn.alnora.clio.engine.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.alnora.clio.engine.util.Logger;
import cn.alnora.repository.ServerRedirect;

import okio.ByteString;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketService extends Service {

    private static final String TAG = WebSocketService.class.getSimpleName();

    /**
     * 连接失败，最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Backoff settings: the first retry comes after about 1 s, then doubles with the default
     * multiplier 2, is capped at 300000 ms (5 minutes), and carries up to ±50% jitter.
     */
    private static final int BASE_RETRY_DELAY = 1000;
    private static final int MAX_RETRY_DELAY = 300000;
    private static final double JITTER_RATIO = 0.5;
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CLOSED = 3;
    /**
     * 连接失败，正在重连
     */
    private static final int STATE_RECONNECTING = 4;
    /**
     * 连接失败，重试次数超过最大限制
     */
    private static final int STATE_FAILED = 5;
    private WebSocketBinder binder;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, " onCreate webSocket service ");
        binder = new WebSocketBinder();
        // Created in onCreate, which runs on the main thread, so the handler uses that thread's
        // Looper and delayed connects run there.
        handler = new ReconnectHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binder != null) {
            binder.shutdown();
        }
        // Drops any pending delayed reconnect so that no connect runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    class ReconnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; any delivered message triggers connect.
            if (binder == null) {
                return;
            }
            binder.connect();
        }
    }

    /**
     * 管理 WebSocket
     */
    public class WebSocketBinder extends Binder implements WebSocketApi {

        private Request request;
        /**
         * Volatile because OkHttp listener callbacks write it on their own threads while callers
         * read it through isConnected.
         */
        private volatile int state;
        private RetryPolicy retryPolicy;
        private WebSocketListener listener;
        private OkHttpClient client;
        private WebSocket webSocket;

        public WebSocketBinder() {
        }

        @Override
        public void close() {
            shutdown();
        }

        @Override
        public synchronized void connect() {
            Logger.debug(TAG, " connect webSocket status : " + state);
            // Repeat calls are ignored while a socket is open or opening. From idle, closed,
            // reconnecting or failed, a new one is opened. init must run first, since client and
            // request are null before it.
            if (state == STATE_CONNECTED || state == STATE_CONNECTING) {
                return;
            }
            state = STATE_CONNECTING;
            // Recording the new socket here lets the identity checks in its listener accept its
            // events and ignore those from an older socket.
            webSocket = client.newWebSocket(request, createListener());
        }

        @Override
        public synchronized void init(String serverUrl) {
            Logger.debug(TAG, " init webSocket : ");
            // Only the first serverUrl is used; later calls keep the existing client and request.
            if (client != null) {
                // 初始化完成，不重复初始化
                return;
            }

            // The builder passes through ServerRedirect.apply before build. Pings every 25 s keep
            // the connection checked while it is idle.
            client = ServerRedirect.apply(new OkHttpClient.Builder()
                    .pingInterval(25, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS))
                    .build();
            request = new Request.Builder().url(serverUrl).build();

            retryPolicy = new RetryPolicy();
            //基础延迟时间
            retryPolicy.setBaseDelay(BASE_RETRY_DELAY);
            //最大延迟时间
            retryPolicy.setMaxDelay(MAX_RETRY_DELAY);
            //抖动范围
            retryPolicy.setJitterRatio(JITTER_RATIO);

            // Returns to idle and drops reconnect messages left over from earlier.
            state = STATE_IDLE;
            // 重置回掉
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean isConnected() {
            return state == STATE_CONNECTED;
        }

        private WebSocketListener createListener() {
            return new WebSocketListenerAdapter() {

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    Logger.debug(TAG, "WebSocket onClosed ");
                    // A close clears the retry count so that a later failure restarts backoff from
                    // the base delay.
                    retryPolicy.reset();
                    state = STATE_CLOSED;
                    if (listener != null && WebSocketBinder.this.webSocket == webSocket) {
                        listener.onClosed(webSocket, code, reason);
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    Logger.debug(TAG, "WebSocket onClosing ");
                    retryPolicy.reset();
                    state = STATE_CLOSED;
                    if (listener != null && WebSocketBinder.this.webSocket == webSocket) {
                        listener.onClosing(webSocket, code, reason);
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    if (response != null) {
                        Logger.debug(TAG, " WebSocket connect failed ：" + response.message());
                    }
                    String msg = t.getMessage();
                    state = STATE_CLOSED;

                    Logger.debug(TAG, " WebSocket error msg：" + msg);
                    // Also forwards the failure when no socket has been recorded yet. Failures
                    // from an older socket are not forwarded.
                    if (listener != null && (WebSocketBinder.this.webSocket == null || WebSocketBinder.this.webSocket == webSocket)) {
                        listener.onFailure(webSocket, t, response);
                    }
                    // An empty or null message, or "Socket closed", resets backoff instead of
                    // retrying. Any other failure schedules a delayed reconnect.
                    if (!TextUtils.isEmpty(msg) && !msg.equals("Socket closed")) {
                        reconnect();
                    } else {
                        retryPolicy.reset();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    if (listener != null && WebSocketBinder.this.webSocket == webSocket) {
                        listener.onMessage(webSocket, text);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    if (listener != null && WebSocketBinder.this.webSocket == webSocket) {
                        listener.onMessage(webSocket, bytes);
                    }
                }

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    Logger.debug(TAG, "WebSocket connect success ");
                    // Records the opened socket as current and marks it connected, so isConnected
                    // and sends work from here. The retry count is not reset here.
                    WebSocketBinder.this.webSocket = webSocket;
                    state = STATE_CONNECTED;
                    if (listener != null) {
                        listener.onOpen(webSocket, response);
                    }
                }
            };
        }

        /**
         * Also reached through close. The state is set to closed first, so the later onClosing and
         * onClosed only confirm it.
         */
        public void shutdown() {
            Logger.debug(TAG, " close webSocket service ");
            state = STATE_CLOSED;
            retryPolicy.reset();
            handler.removeCallbacksAndMessages(null);
            if (webSocket != null) {
                // 1001 is the standard WebSocket going-away close code.
                webSocket.close(1001, "close");
            }
        }


        @Override
        public synchronized void reconnect() {
            Logger.debug(TAG, " reconnect webSocket status : " + state);
            // Ignored while connected, connecting or already waiting to reconnect, so at most one
            // reconnect message is pending at a time.
            if (state == STATE_CONNECTED || state == STATE_RECONNECTING || state == STATE_CONNECTING) {
                return;
            }

            // attempts counts the delays already issued. With a limit of 3, checks at 0 through 3
            // pass, so four retries are scheduled (about 1, 2, 4 and 8 s before jitter). The next
            // failure gives up and sets the state to failed.
            if (retryPolicy.getAttempts() > MAX_RETRY_COUNT) {
                // 超过最大重试次数
                retryPolicy.reset();
                state = STATE_FAILED;
                Logger.debug(TAG, "reconnect over " + MAX_RETRY_COUNT + ",please check url or network");
                return;
            }
            state = STATE_RECONNECTING;
            // ReconnectHandler ignores the what value. nextDelay also increments the attempt count
            // that the check above reads.
            handler.sendEmptyMessageDelayed(STATE_RECONNECTING, retryPolicy.nextDelay());
        }

        @Override
        public void sendText(String content) {
            Logger.debug(TAG, " send text : " + content);
            // The manager calls this only after isConnected, so a socket exists.
            webSocket.send(content);
        }

        @Override
        public void sendBytes(byte[] data, int offset, int byteCount) {
            Logger.debug(TAG, " send data : " + (data == null ? "null" : data.length));
            // Wraps the given slice in a ByteString before sending. The log reports the whole
            // array length, not byteCount.
            webSocket.send(ByteString.of(data, offset, byteCount));
        }

        @Override
        public void setListener(WebSocketListener listener) {
            // Takes effect for events from existing and future sockets, since each listener reads
            // this field at dispatch time.
            this.listener = listener;
        }
    }
}

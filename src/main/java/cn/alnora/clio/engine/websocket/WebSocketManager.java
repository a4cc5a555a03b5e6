/*
 * A process-wide singleton that binds the application to WebSocketService and forwards sends,
 * reconnects and closes to the returned binder. Binding is asynchronous: init only requests it,
 * and binder stays null until onServiceConnected stores it. configure then hands the binder the
 * server URL and the listener held here. So sendText, sendBytes and ensureConnected return false
 * while binding or connecting is in progress, triggering init or a connect as a side effect, and
 * callers are expected to retry. onServiceDisconnected and unbind clear the binder, which lets a
 * later init bind again.
 */
package cn.alnora.clio.engine.websocket;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import cn.alnora.clio.engine.config.EvaluationConfig;
import cn.alnora.clio.engine.core.EvaluationEngine;
import cn.alnora.clio.engine.entity.SigInfo;
import cn.alnora.clio.engine.util.Logger;
import cn.alnora.clio.engine.util.SignatureUtil;

import okhttp3.WebSocketListener;

public class WebSocketManager {

    private static final String TAG = "c";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile WebSocketManager instance;

    private WebSocketService.WebSocketBinder binder;
    private Application application;
    private volatile SigInfo sigInfo;
    private WebSocketListener listener;

    /**
     * 单例
     */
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

    private WebSocketManager() {
    }

    /**
     * 构建签名对象
     */
    public SigInfo buildSigInfo() {
        EvaluationConfig config = EvaluationEngine.getInstance().getConfig();
        // Returns null without touching the cached sigInfo when the config or either credential is
        // missing, and also when signing yields an empty string.
        if (config == null || TextUtils.isEmpty(config.applicationId) || TextUtils.isEmpty(config.secretKey)) {
            return null;
        }
        // The timestamp is in seconds. It is appended after applicationId and secretKey to form
        // the signed string, and the same value is stored in the result beside the signature.
        long timestamp = System.currentTimeMillis() / 1000;
        String rawSig = config.applicationId + config.secretKey + timestamp;
        String sig = SignatureUtil.sign(rawSig);
        if (TextUtils.isEmpty(sig)) {
            return null;
        }
        // Overwrites the shared sigInfo field, which resetSigInfo clears.
        sigInfo = new SigInfo();
        sigInfo.sig = sig;
        sigInfo.timestamp = String.valueOf(timestamp);
        return sigInfo;
    }

    /**
     * 确保连接
     */
    public boolean ensureConnected() {
        // When not yet bound, starts binding and reports false. If application is still null here,
        // init does nothing.
        if (binder == null || application == null) {
            init(application);
            return false;
        }
        // When bound but not open, schedules a backoff reconnect through the binder and reports
        // false.
        if (!binder.isConnected()) {
            reconnect();
            return false;
        }
        return true;
    }

    public void reconnect() {
        if (application == null) {
            return;
        }
        if (binder != null) {
            binder.reconnect();
        }
    }

    /**
     * 重置签名信息
     */
    public void resetSigInfo() {
        sigInfo = null;
    }

    public void unbind() {
        if (binder != null) {
            binder.close();
        }
        if (application != null) {
            try {
                // unbindService throws IllegalArgumentException when nothing is bound. It is
                // swallowed so that unbind can be called repeatedly.
                application.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // Not currently bound.
            }
        }
        // Cleared here because onServiceDisconnected is not delivered for a voluntary unbind; the
        // next init then binds afresh.
        binder = null;
    }

    /**
     * 初始化 WebSocketApi
     */
    public void init(Application application) {
        try {
            Logger.debug(TAG, " init service ");
            if (application == null) {
                return;
            }

            // A non-null binder means binding has already completed. While a bind request is still
            // pending, binder is null.
            if (binder != null) {
                // 重复初始化，直接返回
                return;
            }

            this.application = application;
            Intent intent = new Intent(this.application, WebSocketService.class);
            // BIND_AUTO_CREATE creates the service if needed. The binder arrives later through
            // connection.
            this.application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the service's own binder type is accepted; anything else leaves binder null.
            if ((service instanceof WebSocketService.WebSocketBinder)) {
                Logger.debug(TAG, " bind webSocket success ");
                binder = (WebSocketService.WebSocketBinder) service;
                configure(binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "  webSocket disconnected ");
            binder = null;
        }
    };

    /**
     * 连接并发送文本
     */
    public boolean sendText(String content) {
        // Sends only on an open socket. Otherwise it starts an immediate connect, or a bind, and
        // returns false without keeping the content.
        if (binder != null) {
            if (binder.isConnected()) {
                binder.sendText(content);
                return true;
            } else {
                //尝试连接
                binder.connect();
            }
        } else {
            init(application);
        }
        return false;
    }

    /**
     * 连接并发送数据
     */
    public boolean sendBytes(byte[] data, int offset, int byteCount) {
        // Same flow as sendText. offset and byteCount are passed through to the binder as given.
        if (binder != null) {
            if (binder.isConnected()) {
                binder.sendBytes(data, offset, byteCount);
                return true;
            } else {
                //尝试连接
                binder.connect();
            }
        } else {
            init(application);
        }
        return false;
    }


    /**
     * 连接监听
     *
     * @param listener 监听
     */
    public void setListener(WebSocketListener listener) {
        // Read only in configure, so it must be set before the service binds. A later change does
        // not reach an existing binder.
        this.listener = listener;
    }

    public void closeSocket() {
        if (binder != null) {
            binder.close();
        }
    }

    private void configure(WebSocketService.WebSocketBinder binder) {
        EvaluationEngine engine = EvaluationEngine.getInstance();
        // Fallback URL used when no engine instance exists. binder.init ignores any URL once its
        // client exists.
        String url = engine == null ? "wss://speech.example/speech/proxy/wss" : engine.getServerUrl();
        binder.init(url);
        binder.setListener(listener);
    }

}

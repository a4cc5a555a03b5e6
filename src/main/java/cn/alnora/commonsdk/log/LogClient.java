/*
 * Keeps one process-wide client that sets up the local log engine, binds to LogService and routes
 * log records through the service's binder. init configures the engine, then binds the service, or
 * asks an already held binder to connect. The ServiceConnection stores the binder, calls
 * connectService and marks the client connected. logMessage and logJson wrap the text in a JSON
 * object with an ext block holding the user id, a main-thread flag and the thread name, then pass
 * it to the static write. write forwards the record only after getInstance has created the
 * instance, and the record is dropped while no binder is held.
 */
package cn.alnora.commonsdk.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.log.LogEngine;
import cn.alnora.log.LogEngineConfig;
import cn.alnora.log.StatusListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LogClient {
    public static final String TAG = "d";
    private LogService.LogBinder service;
    private boolean connected;
    private Context context;

    /**
     * Only a binder of type LogService.LogBinder is accepted. Any other binder leaves service null
     * and connected false, so a later init or reconnect binds again.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof LogService.LogBinder) {
                LogUtils.verboseWithTag(TAG, " bind log service success ");
                LogClient.this.service = (LogService.LogBinder) service;
                // connectService runs before the flag is set, so the service is told to connect as
                // soon as the binder is stored.
                connectService();
                connected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.verboseWithTag(TAG, "  log service disconnected ");
            // With service cleared, writeToService drops records, and the next init or reconnect
            // goes through bindService again.
            connected = false;
            service = null;
        }
    };

    /**
     * A held binder is reused and only asked to connect; this happens after disconnect(), which
     * clears the flag but keeps the binder.
     */
    private void ensureConnected(Context context) {
        if (service == null) {
            bindService(context);
        } else {
            connectService();
        }
    }

    // 单例
    private static volatile LogClient sInstance;

    private LogClient() {
    }

    /**
     * Double-checked locking: the volatile field lets other threads see the instance fully built
     * without taking the lock on every call.
     */
    public static LogClient getInstance() {
        if (sInstance == null) {
            synchronized (LogClient.class) {
                if (sInstance == null) {
                    sInstance = new LogClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * The context is kept for later binds. BIND_AUTO_CREATE starts the service if needed, and the
     * binder arrives later through the connection callbacks, not from this call.
     */
    private void bindService(Context context) {
        this.context = context;
        Intent intent = new Intent(this.context, LogService.class);
        this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same path as init but without reconfiguring the log engine; it does nothing while the flag
     * says connected.
     */
    public synchronized void reconnect(Context context) {
        LogUtils.verboseWithTag(TAG, " re connect log service : " + connected);
        if (connected) return;
        ensureConnected(context);
    }

    /**
     * setupLogan runs on every call, even when already connected, so the engine is re-initialised
     * each time.
     */
    public synchronized void init(Context context) {
        LogUtils.verboseWithTag(TAG, " init log service isConnected : " + connected);
        // 初始化 Logan
        setupLogan(context);
        // 如果已经连接 跳出
        if (connected) return;

        ensureConnected(context);
    }

    public void connectService() {
        if (service != null) {
            service.connect();
        }
    }

    /**
     * The binder reference is kept, so a later reconnect only calls connectService instead of
     * binding again.
     */
    public void disconnect() {
        connected = false;
        if (service != null) {
            service.close();
        }
    }

    public void flush() {
        LogUtils.verboseWithTag(TAG, " log flush ");
        LogEngine.flush();
    }

    /**
     * Log files go to LOG_FILE_NAME under FileUtils.getRootPath(), with the engine cache in the
     * app cache directory. Local saving is on and debug output is off. The status listener only
     * logs each command and its code.
     */
    private void setupLogan(Context context) {
        LogEngineConfig config = new LogEngineConfig.Builder()
                .setCachePath(context.getCacheDir().getAbsolutePath())
                .setPath(FileUtils.getRootPath() + File.separator + LOG_FILE_NAME)
                .setDebug(false)
                .setSaveToLocal(true)
                .build();
        LogEngine.init(config);
        LogEngine.setDebug(false);
        LogEngine.setStatusListener(new StatusListener() {
            @Override
            public void onStatus(String cmd, int code) {
                LogUtils.verboseWithTag(TAG,
                        "clogan > cmd : " + cmd
                                + " | code : " + code);
            }
        });
    }

    /**
     * 外部调用的 日志写入入口
     *
     * @param level 低   --- 高
     *              0,   10,  20,   30,   40,   50
     *              lowest, debug, info, warn, error, fatal
     * @param code  0 默认
     * @param msg   日志内容
     * @param cat   类别 安卓 "native"
     */
    public static void write(int level, String code, String msg, String cat) {
        // A null instance means getInstance was never called, and the record is discarded with a
        // warning.
        if (sInstance == null) {
            LogUtils.verboseWithTag(TAG, "Please initialize Log first");
            return;
        }
        sInstance.writeToService(level, code, msg, cat);
    }

    /**
     * Level 10 is debug, sent with the default code "0" and the native category.
     */
    public static void logNative(String msg) {
        logMessage(10, DEFAULT_CODE, msg, TYPE_NATIVE);
    }
    public static void logJson(int level, String code, String json, String cat) {
        try {
            // Comparing loopers tells whether the caller runs on the main thread. The result is
            // stored under key i in ext.
            boolean isMain = Looper.getMainLooper() == Looper.myLooper();
            String threadName = Thread.currentThread().getName();
            UserInfo user = UserSession.getUserInfo();
            // The input must parse as a JSON object. Otherwise the JSONException is printed and
            // nothing is written. An existing ext key in it is replaced.
            JSONObject root = new JSONObject(json);
            JSONObject ext = new JSONObject();
            // User id 0 stands for no logged-in user.
            ext.put(KEY_USER, user == null ? 0 : user.id);
            ext.put(KEY_IS_MAIN, isMain);
            ext.put(KEY_THREAD, threadName);
            root.put(KEY_EXT, ext);
            write(level, code, root.toString(), cat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logMessage(int level, String code, String msg, String cat) {
        try {
            boolean isMain = Looper.getMainLooper() == Looper.myLooper();
            String threadName = Thread.currentThread().getName();
            UserInfo user = UserSession.getUserInfo();
            // Example: msg "hi" on the main thread for user 7 becomes an object with m "hi" and
            // ext holding u 7, i true and t "main".
            JSONObject root = new JSONObject();
            root.put(KEY_MESSAGE, msg);
            JSONObject ext = new JSONObject();
            ext.put(KEY_USER, user == null ? 0 : user.id);
            ext.put(KEY_IS_MAIN, isMain);
            ext.put(KEY_THREAD, threadName);
            root.put(KEY_EXT, ext);
            write(level, code, root.toString(), cat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void writeToService(int level, String code, String msg, String cat) {
        if (service != null) {
            service.log(level, code, msg, cat);
        }
    }

    /**
     * Returns whether a binder is present and logs a debug line when it is absent.
     */
    private boolean checkService(LogService.LogBinder logBinder, Context context) {
        if (logBinder == null) {
            if (connected) {
                reconnect(context);
            }
            warnServiceNull();
            return false;
        }
        return true;
    }

    private void warnServiceNull() {
        LogUtils.debugWithTag(TAG, "  logBinder is null : ");
    }

    /**
     * Keys of the JSON built by logMessage and logJson: ext holds u (user id), t (thread name) and
     * i (main-thread flag), and m holds the message text.
     */
    public static final String KEY_EXT = "ext";
    public static final String KEY_USER = "u";
    public static final String KEY_THREAD = "t";
    public static final String KEY_IS_MAIN = "i";
    public static final String KEY_MESSAGE = "m";

    /**
     * Levels rise in steps of 10. LogParser keeps a record when its level is at least the
     * threshold in levelFilter.
     */
    public static final int LEVEL_LOWEST = 0;
    public static final int LEVEL_DEBUG = 10;
    public static final int LEVEL_INFO = 20;
    public static final int LEVEL_WARN = 30;
    public static final int LEVEL_ERROR = 40;
    public static final int LEVEL_FATAL = 50;

    /**
     * Categories that LogParser uses to look up levelFilter, falling back to the "default" entry.
     */
    public static final String TYPE_DIAG = "diag";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_URL = "url";
    public static final String TYPE_MESSAGE = "message";
    public static final String DEFAULT_CODE = "0";

    private static final String LOG_FILE_NAME = "logan_v1";

}

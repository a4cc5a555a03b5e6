/*
 * Bound service that turns study activity into timed duration reports sent over a socket.io
 * socket. Its inner binder registers the socket's listeners and feeds DurationTask objects into a
 * queue, which a DurationTaskExecutor works through on a single-thread executor. sendKick records
 * module, group and url and queues a one-second mark, start stamps startTime, and a scheduler then
 * queues MAX_SEND_SECONDS every KICK_PERIOD_MS. pause, the idle timer and stopSend end a cycle
 * through finishSend, which can queue the remaining measured time plus a closing task. r_Hi and
 * r_Bye replies set the device count that divides each duration, and a logout event closes
 * everything through WebSocketManager.
 */
package cn.alnora.course.study.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.LogoutEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.ErrorReporter;
import cn.alnora.course.study.websocket.event.RestartSendTaskEvent;
import cn.alnora.course.study.websocket.event.SendDurationErrorEvent;
import cn.alnora.course.study.websocket.event.SendIdleActiveEvent;
import cn.alnora.course.study.websocket.task.DurationTask;
import cn.alnora.course.study.websocket.task.DurationTaskExecutor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 发送用户活动时长
 */
public class WebSocketService extends Service {

    public static final String TAG = WebSocketService.class.getSimpleName();

    /**
     * 最长发送时长
     */
    public static final long MAX_SEND_SECONDS = 60;
    /**
     * 最长发送时长裁剪值
     */
    public static final long TRIM_SECONDS_LONG = 10;
    /**
     * 最短发送时长裁剪值
     */
    public static final long TRIM_SECONDS_SHORT = 10;
    /**
     * 打点发送间隔
     */
    public static final long KICK_PERIOD_MS = 1000 * MAX_SEND_SECONDS;
    /**
     * 暂停后停止发送的延迟
     */
    public static final long PAUSE_DELAY_MS = 1000 * TRIM_SECONDS_LONG;
    /**
     * 空闲时间的定时器执行间隔
     */
    public static final long IDLE_TIMEOUT_MS = 1000 * 60 * 30;
    /**
     * 清空队列阈值
     */

    public static final long QUEUE_MAX_SIZE = 50;

    public static final long MIN_KICK_SECONDS = 2;

    public static final String KEY_DELTA = "delta";
    public static final String KEY_VALUE = "value";

    /**
     * Values for socketStatus; STATE_NONE is also written to taskStatus by closeService.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTED = 3;


    /**
     * Values for taskStatus; the reconnecting and reconnect-failed listeners also store
     * STATUS_KICK and STATUS_RECONNECT_FAILED in socketStatus.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_KICK = 4;
    public static final int STATUS_RECONNECT_FAILED = 5;


    /**
     * r_Hi and r_Bye replies carry the concurrent count; r_set and r_reset payloads are parsed and
     * checked in their listeners.
     */
    public static final String EVENT_HI = "r_Hi";
    public static final String EVENT_BYE = "r_Bye";
    public static final String EVENT_SET = "r_set";
    public static final String EVENT_RESET = "r_reset";

    public static final String KEY_MODULE = "module";
    public static final String KEY_MODULE_GROUP = "moduleGroup";

    /**
     * Created in onCreate and returned by every onBind, so all bound clients share one binder and
     * its single socket.
     */
    public WebSocketBinder binder;

    /**
     * Delivered on the main thread by EventBus2, with which onCreate registers this service;
     * closing through the manager also clears the manager's socket and flag, not only the binder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        WebSocketManager.getInstance().close();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.verboseWithTag(TAG, " onCreate webSocket service ");
        binder = new WebSocketBinder();
        EventBus2.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binder != null) {
            // Timers, executors and the socket are stopped before the service leaves the bus.
            binder.closeService();
        }
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Outer-class counter, zeroed by the connect listener and raised by onConnectError.
     */
    private int connectErrorCount;


    /**
     * Holds all per-socket state: timers, the kick scheduler, the task queue and the current
     * module. It serves one socket at a time, and connect replaces it.
     */
    public class WebSocketBinder extends Binder implements SocketController {

        /**
         * 定时任务
         */
        private ScheduledThreadPoolExecutor scheduler;
        /**
         * 空闲定时器
         */
        private Timer idleTimer;

        /**
         * 当前模块
         */
        private String module;
        /**
         * 当前模块组
         */
        private String moduleGroup;

        /**
         * Copied into each task and each error report; cleared by closeService and by untrimmed
         * finishes.
         */
        private String url;
        /**
         * 最后一次发送任务的开始时间
         */
        private long startTime;

        /**
         * 多设备并发
         */
        private int concurrent;

        /**
         * Set only by connect; closeService disconnects it and removes its listeners but keeps the
         * reference.
         */
        private Socket socket;
        /**
         * 任务执行器
         */
        private ExecutorService executor;

        /**
         * Filled by sendKickDuration and finishSend and handed to the DurationTaskExecutor built
         * in registerListeners; a new queue is made for each socket.
         */
        private LinkedBlockingQueue<DurationTask> taskQueue;
        private DurationTaskExecutor taskExecutor;

        private Timer pauseTimer;
        /**
         * 当前任务的状态
         */
        private int taskStatus;

        /**
         * Written only by the socket listeners and closeService, and read by restartSocket.
         */
        private int socketStatus;

        private Emitter.Listener onConnectListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                connectErrorCount = 0;
                socketStatus = STATE_CONNECTED;
                // Socket.io may pass no arguments, so the first one is read only when present;
                // every listener below uses the same guard.
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onConnect %s", arg == null ? "null" : arg));
            }
        };
        private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onDisconnect %s", arg == null ? "null" : arg));
                socketStatus = STATE_DISCONNECTED;
            }
        };
        private Emitter.Listener onConnectTimeoutListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onConnectTimeOut %s", arg == null ? "null" : arg));
                UserInfo userInfo = UserSession.getUserInfo();
                ErrorReporter.reportSocketError(102, "connect timeout", userInfo == null ? "" : userInfo.ssoId, url);
            }
        };
        private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                String cause = "";
                // For engine errors the wrapped cause carries the useful message.
                if (arg instanceof EngineIOException) {
                    final Throwable throwable = ((EngineIOException) arg).getCause();
                    cause = throwable != null ? throwable.getMessage() : "cause unknown error";
                    LogUtils.verboseWithTag(TAG,"  onConnectError cause : " + cause);
                } else if (arg instanceof Exception) {
                    cause = ((Exception) arg).getMessage();
                    LogUtils.verboseWithTag(TAG,"  onConnectError exception : " + cause);
                } else {
                    cause = String.format(" error %s", args);
                    LogUtils.verboseWithTag(TAG,"  onConnectError unknown : " + cause);
                }
                UserInfo userInfo = UserSession.getUserInfo();
                ErrorReporter.reportSocketError(101, cause, userInfo == null ? "" : userInfo.ssoId, url);

                // After the remote report, the shared error counter is raised through
                // onConnectError.
                onConnectError(args);
            }
        };
        private Emitter.Listener onRhiListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onRhi %s", arg == null ? "null" : arg));
                try {
                    // A missing or non-JSON first argument throws and is swallowed; a reply
                    // without a concurrent key yields -1 and leaves the count unchanged.
                    int connect = ((JSONObject) args[0]).optInt("concurrent", -1);
                    if (connect != -1) {
                        setConcurrent(connect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        private Emitter.Listener onRbyeListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onRbye %s", arg == null ? "null" : arg));
                try {
                    int connect = ((JSONObject) args[0]).optInt("concurrent", -1);
                    if (connect != -1) {
                        setConcurrent(connect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        private Emitter.Listener onRsetListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" rSet %s", arg == null ? "null" : arg));
                try {
                    JSONObject jsonObject = (JSONObject) args[0];
                    final String module = jsonObject.optString(KEY_MODULE);
                    final String moduleGroup = jsonObject.optString(KEY_MODULE_GROUP);
                    if (TextUtils.isEmpty(module) || TextUtils.isEmpty(moduleGroup)) {
                        return;
                    }
                    int value = jsonObject.optInt(KEY_VALUE, -1);
                    int delta = jsonObject.optInt(KEY_DELTA, -1);
                    if (value == -1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        private Emitter.Listener onRresetListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" rReset %s", arg == null ? "null" : arg));
                try {
                    final String moduleGroup = ((JSONObject) args[0]).optString(KEY_MODULE_GROUP);
                    if (TextUtils.isEmpty(moduleGroup)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * 连接中
         */
        private Emitter.Listener onConnectingListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socketStatus = STATE_CONNECTING;
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onConnecting %s", arg == null ? "null" : arg));
            }
        };

        private Emitter.Listener onReconnectingListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Reconnecting is recorded as STATUS_KICK, which restartSocket treats like
                // connecting.
                socketStatus = STATUS_KICK;
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onReConnecting %s", arg == null ? "null" : arg));
            }
        };
        private Emitter.Listener onReconnectFailedListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socketStatus = STATUS_RECONNECT_FAILED;
                final Object arg = (args != null && args.length > 0) ? args[0] : null;
                LogUtils.verboseWithTag(TAG,String.format(" onReConnectFailed %s", arg == null ? "null" : arg));
            }
        };


        /**
         * Seconds since startTime, floored. Trimmed (pause and idle finishes): up to 80 s gives
         * the value minus 10, so 65 s gives 55, and below 10 s the result is negative, which
         * sendKickDuration drops; longer gives 0. Untrimmed: up to 70 s is kept, 71 s or more
         * gives 0. With startTime at 0 after a bye, the elapsed value is huge and the result is 0.
         */
        private long computeDuration(boolean trim) {
            final long stopTime = (System.currentTimeMillis() - startTime) / 1000;
            LogUtils.verboseWithTag(TAG," stopTime : " + stopTime);
            if (trim) {
                return stopTime <= (MAX_SEND_SECONDS + TRIM_SECONDS_LONG + TRIM_SECONDS_SHORT) ? stopTime - TRIM_SECONDS_LONG : 0;
            } else {
                return stopTime <= (MAX_SEND_SECONDS + TRIM_SECONDS_SHORT) ? stopTime : 0;
            }
        }

        /**
         * Listeners are attached before socket.connect() so early connect events are not missed. A
         * fresh single-thread executor and queue are made per socket, and taskExecutor is started
         * before connecting.
         */
        private void registerListeners() {
            this.socket.on("connect", onConnectListener);
            this.socket.on("disconnect", onDisconnectListener);
            this.socket.on("connect_error", onConnectErrorListener);
            this.socket.on("connect_timeout", onConnectTimeoutListener);
            this.socket.on("connecting", onConnectingListener);
            this.socket.on("reconnecting", onReconnectingListener);
            this.socket.on("reconnect_failed", onReconnectFailedListener);
            this.socket.on(EVENT_HI, onRhiListener);
            this.socket.on(EVENT_BYE, onRbyeListener);
            this.socket.on(EVENT_SET, onRsetListener);
            this.socket.on(EVENT_RESET, onRresetListener);
            this.executor = Executors.newSingleThreadExecutor();

            taskQueue = new LinkedBlockingQueue<>();
            taskExecutor = new DurationTaskExecutor(this, socket, taskQueue);
            this.executor.execute(taskExecutor);
            this.socket.connect();
        }

        @Override
        public void close() {
            closeService();
        }

        /**
         * 获取当前任务的状态
         */
        public int getTaskStatus() {
            return taskStatus;
        }

        /**
         * socket 未连接时输出连接状态
         */

        public void restartSocket() {
            // Only logs: when the socket is neither connecting nor reconnecting and is not
            // connected, its status is written to the log, and nothing reconnects here.
            if (socketStatus != STATE_CONNECTING &&
                    socketStatus != STATUS_KICK) {
                if (socket != null && !socket.connected()) {
                    LogUtils.verboseWithTag(TAG," restartWebSocket : " + socket.connected() + " socketConnectStatus : " + socketStatus);
                }
            }
        }

        @Override
        public void pause() {
            // Kicks keep running for PAUSE_DELAY_MS, then PauseTimerTask ends the cycle trimmed,
            // removing those 10 s again. Example: last kick 30 s ago, pause now, task fires at 40
            // s elapsed and reports 30 s. Pausing also cancels the idle timer, and startKickTimer
            // within the delay cancels the pending finish.
            taskStatus = STATUS_PAUSED;
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            if (pauseTimer != null) {
                pauseTimer.cancel();
            }
            try {
                // A cancelled Timer cannot schedule again, so each pause needs a new one.
                pauseTimer = new Timer();
                pauseTimer.schedule(new PauseTimerTask(), PAUSE_DELAY_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public void closeService() {
            LogUtils.verboseWithTag(TAG," close webSocket service ");
            // Clearing the module fields makes a later sendKick count as a new module. Unlike
            // finishSend with bye, no remaining duration or closing task is queued here.
            taskStatus = STATE_NONE;
            socketStatus = STATE_NONE;
            module = null;
            moduleGroup = null;
            url = null;
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            if (pauseTimer != null) {
                pauseTimer.cancel();
            }
            if (scheduler != null) {
                scheduler.shutdown();
            }
            if (executor != null) {
                executor.shutdown();
            }
            if (taskExecutor != null) {
                taskExecutor.quit();
            }
            if (taskQueue != null) {
                taskQueue.clear();
            }
            if (socket != null) {
                socket.disconnect();
                socket.off("connect", onConnectListener);
                socket.off("disconnect", onDisconnectListener);
                socket.off("connect_error", onConnectErrorListener);
                socket.off("connect_timeout", onConnectTimeoutListener);
                socket.off("connecting", onConnectingListener);
                socket.off("reconnecting", onReconnectingListener);
                socket.off("reconnect_failed", onReconnectFailedListener);
                socket.off(EVENT_HI, onRhiListener);
                socket.off(EVENT_BYE, onRbyeListener);
                socket.off(EVENT_SET, onRsetListener);
                socket.off(EVENT_RESET, onRresetListener);
            }
        }

        @Override
        public void connect(Socket socket) {
            LogUtils.verboseWithTag(TAG," connect webSocket : ");
            // 覆盖之前的socket
            if (this.socket != null) {
                // Replacing a socket tears down the old executor, queue and timers, so an
                // unfinished cycle is dropped without its remaining time.
                closeService();
            }
            // The new socket replaces the old one in every case. The old state is closed first
            // whenever there is an old socket.
            this.socket = socket;

            // taskQueue is created here, so a socket must be connected before any duration can be
            // queued.
            registerListeners();
        }

        /**
         * Synchronized with finishSend and sendKickDuration. A scheduler is created only when none
         * is running, so repeated calls neither stack periodic tasks nor shift the current phase,
         * and delayOffset matters only for a new scheduler. Setting IDLE lets the next finishSend
         * run again, and any pending pause finish is cancelled.
         */
        private synchronized void startKickTimer(long delayOffset) {
            taskStatus = STATUS_IDLE;
            restartSocket();
            if (pauseTimer != null) {
                pauseTimer.cancel();
            }
            if (scheduler == null || scheduler.isShutdown()) {
                scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.scheduleAtFixedRate(new KickRunnable(), delayOffset, KICK_PERIOD_MS, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void sendKick(String module, String moduleGroup, String url) {
            LogUtils.verboseWithTag(TAG," revived send time taskStatus : " + taskStatus + " module : " + module + " moduleGroup : " + moduleGroup);
            // A fresh idle timer is armed on every kick, so the idle finish fires only after 30
            // minutes with no sendKick.
            restartIdleTimer(false);
            // Same module and group as stored: only the idle timer is reset and url is kept. A
            // different pair, or none stored, records the new values, queues a 1-second mark that
            // is never divided by concurrent and also resets startTime, and makes sure the
            // scheduler runs.
            if (!TextUtils.isEmpty(this.module) && !TextUtils.isEmpty(this.moduleGroup)) {
                // 模块切换时重新开始计时
                if (!this.module.equals(module) || !this.moduleGroup.equals(moduleGroup)) {
                    this.module = module;
                    this.moduleGroup = moduleGroup;
                    this.url = url;
                    sendKickDuration(1);
                    startKickTimer(KICK_PERIOD_MS);
                }
                return;
            }
            this.module = module;
            this.moduleGroup = moduleGroup;
            this.url = url;
            sendKickDuration(1);
            startKickTimer(KICK_PERIOD_MS);
        }

        @Override
        public void start() {
            LogUtils.verboseWithTag(TAG," start send time taskStatus : " + taskStatus);
            // Elapsed time for the next finish counts from here until a kick or mark moves
            // startTime.
            startTime = System.currentTimeMillis();
            startKickTimer(KICK_PERIOD_MS);
        }

        @Override
        public void stopSend(boolean bye) {
            LogUtils.verboseWithTag(TAG," stop send time status : " + taskStatus);
            // Untrimmed finish; the manager passes its newPressed flag as bye. Up to 70 s since
            // the last send is reported.
            finishSend(false, bye);
        }

        /**
         * 结束发送
         *
         * @param trim 是否裁剪
         * @param bye  是否发送剩余时长和结束任务
         */
        private synchronized void finishSend(boolean trim, boolean bye) {
            // Timers are cancelled before the STOPPED check, so a repeated stop still cancels
            // them; the check makes a second finish, such as a pause firing after stopSend, queue
            // nothing.
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            if (pauseTimer != null) {
                pauseTimer.cancel();
            }
            if (taskStatus == STATUS_STOPPED) {
                return;
            }
            taskStatus = STATUS_STOPPED;
            // Measured from the last kick or start, before the scheduler stops.
            long duration = computeDuration(trim);

            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
            clearIfFull(taskQueue);
            if (bye) {
                // sendKickDuration sets startTime to now; it is zeroed right after, so a later
                // finish yields 0 unless start or a new mark sets it again.
                sendKickDuration(duration);

                DurationTask task = new DurationTask();
                // Type 1 follows the final type 0 duration task in the queue as the cycle's
                // closing entry.
                task.type = 1;
                taskQueue.add(task);
                startTime = 0;
            }

            // Trimmed finishes (pause, idle) keep module, group and url, so a later sendKick for
            // the same module only resets the idle timer; start is what brings the scheduler back.
            if (!trim) {
                module = null;
                moduleGroup = null;
                url = null;
            }
        }

        /**
         * Drops the send when module, group or url is empty or the duration is not positive.
         * Durations other than 1 are divided by concurrent, with 0 or below stored as 1: 60 s with
         * 2 devices queues 30, while with 100 devices it gives 0 and nothing is sent. Each queued
         * task resets startTime, so elapsed time restarts from the last kick.
         */
        private synchronized void sendKickDuration(long duration) {
            LogUtils.verboseWithTag(TAG," send kick duration time : " + duration + " concurrent : " + concurrent);
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(moduleGroup) || TextUtils.isEmpty(url)) {
                LogUtils.verboseWithTag (TAG," send kick argument null : " + module + "  mModuleGroup " + moduleGroup + " mUrl : " + url);
                return;
            }

            if (duration <= 0) {
                return;
            }
            if (concurrent <= 0) {
                concurrent = 1;
            }
            if (duration != 1) {
                duration = duration / concurrent;
            }
            if (duration <= 0) {
                return;
            }
            startTime = System.currentTimeMillis();

            clearIfFull(taskQueue);

            DurationTask task = new DurationTask();
            task.module = module;
            task.moduleGroup = moduleGroup;
            task.url = url;
            task.sendTimestamp = startTime;
            task.concurrent = concurrent;
            task.duration = duration;
            task.type = 0;
            taskQueue.add(task);
        }

        private void clearIfFull(LinkedBlockingQueue<DurationTask> queue) {
            // Cleared once more than 50 tasks wait, that is at 51; every pending task is dropped
            // and a RestartSendTaskEvent is posted.
            if (queue != null && queue.size() > QUEUE_MAX_SIZE) {
                queue.clear();
                postTaskEvent();
            }
        }


        /**
         * 重置空闲定时器，stop 为 true 时只取消
         */
        private void restartIdleTimer(boolean stop) {
            // Cancel, then replace, because a cancelled Timer cannot be reused.
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            if (!stop) {
                idleTimer = new Timer();
                idleTimer.schedule(new IdleTimerTask(), IDLE_TIMEOUT_MS);
            }
        }

        /**
         * Set from r_Hi and r_Bye replies; sendKickDuration turns 0 or below into 1.
         */
        public void setConcurrent(int concurrent) {
            this.concurrent = concurrent;
        }

        public void onConnectError(Object... args) {
            final Object arg = (args != null && args.length > 0) ? args[0] : null;
            LogUtils.verboseWithTag(TAG,String.format(" webSocket service connect error %s", arg == null ? "null" : arg));
            connectErrorCount++;
        }

        /**
         * An empty message skips the remote report, but SendDurationErrorEvent is posted on the
         * default EventBus either way.
         */
        public void reportError(int code, String message) {
            LogUtils.verboseWithTag(TAG," send duration error code : " + code + " msg : " + message);
            if (!TextUtils.isEmpty(message)) {
                UserInfo userInfo = UserSession.getUserInfo();
                ErrorReporter.reportSocketError(code, message, userInfo == null ? "" : userInfo.ssoId, url);
            }
            EventBus.getDefault().post(new SendDurationErrorEvent());
        }

        /**
         * Runs on the scheduler thread every KICK_PERIOD_MS and queues a fixed MAX_SEND_SECONDS
         * rather than measured time; sendKickDuration is synchronized, so it cannot interleave
         * with finishSend.
         */
        private final class KickRunnable implements Runnable {

            @Override
            public void run() {
                sendKickDuration(MAX_SEND_SECONDS);
            }

        }

        /**
         * Posts RestartSendTaskEvent on the default EventBus; clearIfFull calls it after dropping
         * the queue.
         */
        public void postTaskEvent(Object... args) {
            EventBus.getDefault().post(new RestartSendTaskEvent());
        }

        /**
         * Fires after IDLE_TIMEOUT_MS with no sendKick. finishSend cancels idleTimer, the timer
         * running this task, so the rearm has to come after it. An already stopped cycle still
         * gets the event and a new timer.
         */
        private final class IdleTimerTask extends TimerTask {
            @Override
            public void run() {
                LogUtils.verboseWithTag(TAG," idle send tip : ");
                finishSend(true, true);
                EventBus.getDefault().post(new SendIdleActiveEvent());
                restartIdleTimer(false);
            }
        }

        /**
         * Ends the cycle 10 s after pause unless startKickTimer or finishSend cancelled it first.
         */
        private final class PauseTimerTask extends TimerTask {
            @Override
            public void run() {
                LogUtils.verboseWithTag(TAG," pause send time status : " + taskStatus);
                finishSend(true, true);
            }
        }

    }

}

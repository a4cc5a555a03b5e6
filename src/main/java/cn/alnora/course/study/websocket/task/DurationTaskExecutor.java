/*
 * Runs a loop on its own thread that takes DurationTask items from a shared blocking queue and
 * emits each over a Socket.IO socket as a "kick" event with a duration payload or a "stop" event,
 * blocking on a latch until the acknowledgement callback runs. parseResponse handles every
 * outcome. It counts consecutive failures per type and keeps the last failed kick in failTask, so
 * its duration is added to the next kick for the same module and group. After more than two
 * failures in a row it reports the error through the service binder. While the socket is
 * disconnected, each task is counted as a failure and the loop pauses ten seconds. quit() only
 * clears the loop flag, so a thread blocked in take() or await() also has to be interrupted before
 * it exits.
 */
package cn.alnora.course.study.websocket.task;

import android.os.SystemClock;
import android.text.TextUtils;

import io.socket.client.Socket;

import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.course.study.websocket.AckCallback;
import cn.alnora.course.study.websocket.WebSocketService;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationTaskExecutor implements Runnable {
    public static final String TAG = DurationTaskExecutor.class.getSimpleName();
    public static final int SEND_TYPE_KICK = 0;
    public static final int SEND_TYPE_STOP = 1;
    public static final String SEND_KICK = "kick";
    public static final String SEND_STOP = "stop";
    public static final String KICK_MOBILE = "utalk2";
    /**
     * Passed to AckCallback as its timeout; the value is 30 * 1000 = 30000.
     */
    public static final int SEND_TIME_OUT = 30 * 1000;
    /**
     * A failing kick is kept for merging while the count is 1 or 2; at 3 (3 > 2) the buffer is
     * dropped and the error is reported.
     */
    public static final int MAX_DURATION_FAIL_COUNT = 2;
    public static final int MAX_STOP_FAIL_COUNT = 2;
    public static final String CODE = "code";
    public static final String MESSAGE = "msg";
    public static final String CONCURRENT = "concurrent";
    /**
     * 3,600,000; a buffered failTask is discarded when the new task's sendTimestamp is more than
     * this past the buffered one.
     */
    public static final long DURATION_INTERVAL = 1000 * 60 * 60;

    private WebSocketService.WebSocketBinder mService;

    private Socket mSocket;

    /**
     * Last kick whose response failed; its duration is merged into the next kick with the same
     * module and moduleGroup.
     */
    private DurationTask failTask;

    private BlockingQueue<DurationTask> taskQueue;

    /**
     * Replaced before every emit; the worker waits on it until the ack callback counts it down.
     */
    private CountDownLatch taskDownLatch;

    /**
     * Consecutive failure counts, reset to 0 only by a response with code 0.
     */
    private int sendDurationFailCount;
    private int sendStopFailCount;
    private boolean isRunning = true;

    public DurationTaskExecutor(WebSocketService.WebSocketBinder mService, Socket mSocket, BlockingQueue<DurationTask> taskQueue) {
        this.mService = mService;
        this.mSocket = mSocket;
        this.taskQueue = taskQueue;
    }

    /**
     * Builds the kick payload; a null task yields an empty object. The tag fields are added only
     * when the url has "courseware/" followed by at least two path segments. For example,
     * ".../courseware/a/b/index.html" gives tags[1] "a/b/index.html", so tag1 is "a", tag2 is "b"
     * and microBlock is "a/b".
     */
    private JSONObject createDurationObject(DurationTask task) {
        JSONObject object = new JSONObject();
        if (task == null) {
            return object;
        }
        try {
            object.put("client", KICK_MOBILE);
            object.put("module", task.module);
            object.put("moduleGroup", task.moduleGroup);
            object.put("url", task.url);
            object.put("duration", task.duration);
            object.put("concurrent", task.concurrent);
            object.put("TTL", 60);
            if (TextUtils.isEmpty(task.url)) {
                return object;
            }
            String[] tags = task.url.split("courseware/");
            if (tags.length < 2) {
                return object;
            }
            // Splits on File.separator, which is "/" on Android.
            String[] eulstr = tags[1].split(File.separator);
            if (eulstr.length < 2) {
                return object;
            }
            String tag1 = eulstr[0];
            String tag2 = eulstr[1];

            LogUtils.verboseWithTag(TAG, " tag1 : " + tag1 + " tag2 : " + tag2);
            JSONObject jsonTag3Object = new JSONObject();
            jsonTag3Object.put("source", "utalk");
            jsonTag3Object.put("microBlock", tag1
                    .concat(File.separator).concat(tag2));
            jsonTag3Object.put("version", String.valueOf(DeviceUtils.getVersionCode(UiUtils.getAppContext())));
            object.put("tag1", tag1);
            object.put("tag2", tag2);
            object.put("tag3", jsonTag3Object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return object;
        }
        return object;
    }

    /**
     * Stands in for a server reply while disconnected: the empty object has no "code", so optInt
     * gives -1 and the task counts as failed.
     */
    private JSONObject createFailArgs() {
        JSONObject object = new JSONObject();
        return object;
    }

    /**
     * Reads code, msg and, for kicks only, concurrent from the first argument, with a missing code
     * defaulting to -1 (failure). A concurrent value present in the reply is passed to the binder.
     * Any exception, for example when the first argument is not a JSONObject, is caught and
     * printed, and the counters and failTask stay as they were.
     */
    private void parseResponse(DurationTask task, Object... args) {

        try {
            LogUtils.verboseWithTag(TAG, String.format("  call back args %s", args != null && args.length > 0 ? args[0] : "null"));
            int code = -1;
            String message = null;
            int concurrent = -1;
            if (args != null) {
                JSONObject responseObject = (JSONObject) args[0];
                code = responseObject.optInt(CODE, -1);
                message = responseObject.optString(MESSAGE);
                if (task.type == 0) {
                    concurrent = responseObject.optInt(CONCURRENT, -1);
                }
                LogUtils.verboseWithTag(TAG, " response code : " + code + "  msg : " + message + "  concurrent : " + concurrent);
            }

            if (concurrent != -1) {
                mService.setConcurrent(concurrent);
            }

            if (task.type == SEND_TYPE_KICK) {
                if (code == 0) {
                    sendDurationFailCount = 0;
                    failTask = null;
                    UserSession.getUserInfo();
                } else {
                    // The counter is not reset after reporting, so each later failure reports
                    // again until a kick succeeds.
                    sendDurationFailCount++;
                    if (sendDurationFailCount > MAX_DURATION_FAIL_COUNT) {
                        failTask = null;
                        mService.reportError(code, message);
                    } else {
                        // The failed task is kept so that run() adds its duration to the next
                        // kick.
                        failTask = task;
                    }
                }
            } else if (task.type == SEND_TYPE_STOP) {
                if (code == 0) {
                    sendStopFailCount = 0;
                } else {
                    // Counted even when the status check below drops the task.
                    sendStopFailCount++;
                    // Unless the binder's task status is 3, a failed stop is dropped without a
                    // retry or a report.
                    if (mService.getTaskStatus() != 3) {
                        return;
                    }

                    if (sendStopFailCount > MAX_STOP_FAIL_COUNT) {
                        failTask = null;
                        mService.reportError(code, message);
                    } else {
                        // Re-queued at the tail, so it is retried after tasks already waiting; the
                        // third consecutive failure reports instead.
                        taskQueue.add(task);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Emits "kick" for type 0 and "stop" otherwise, then blocks the worker until the callback has
     * parsed the reply. If the callback never runs, the thread stays blocked until it is
     * interrupted.
     */
    private void sendMessage(DurationTask task, JSONObject object) throws InterruptedException {                       //message send

        // Created before emit so the callback counts down this send's latch.
        taskDownLatch = new CountDownLatch(1);
        mSocket.emit(task.type == 0 ? SEND_KICK : SEND_STOP, object, new AckCallback(SEND_TIME_OUT) {
            @Override
            public void callback(Object... args) {
                parseResponse(task, args);
                taskDownLatch.countDown();
            }
        });

        taskDownLatch.await();
    }

    /**
     * True only when a failed kick is buffered and its module or moduleGroup differs; without a
     * buffer it returns false.
     */
    public boolean checkModuleGroupChange(DurationTask task) {
        return failTask != null && task != null
                && (!failTask.module.equals(task.module) || !failTask.moduleGroup.equals(task.moduleGroup));
    }

    public void quit() {
        isRunning = false;
    }

    @Override
    public void run() {
        LogUtils.verboseWithTag(TAG, " duration task run : " + isRunning);
        while (isRunning) {
            try {

                // Blocks until a task is queued; an interrupt lands in the catch below.
                DurationTask task = taskQueue.take();
                LogUtils.verboseWithTag(TAG, " duration task type : " + task.type + "  module : " +
                        task.module + " moduleGroup : " + task.moduleGroup + " duration : " + task.duration +
                        " connected : " + mSocket.connected() + " fail task : " + (failTask == null ? "null" : failTask.duration));
                if (task.type == SEND_TYPE_KICK) {              //do not include stop

                    if (failTask != null) {
                        long daltTime = task.sendTimestamp - failTask.sendTimestamp;
                        if (daltTime > DURATION_INTERVAL) {
                            failTask = null;
                        }
                    }

                    boolean isGroupChange = checkModuleGroupChange(task);

                    // While disconnected, the buffer is either dropped on a group change or merged
                    // into this task. parseResponse then counts a failure, which can make this
                    // merged task the new failTask. So durations add up across offline rounds: a
                    // buffered 30 plus a new 20 gives a task of 50 that is kept.
                    if (!mSocket.connected()) {

                        if (isGroupChange) {
                            if (failTask != null) {
                                LogUtils.verboseWithTag(TAG, " duration task send fail task send buffer");
                                failTask = null;
                            }
                        } else {
                            if (failTask != null) {
                                task.duration += failTask.duration;
                            }
                        }
                        parseResponse(task, createFailArgs());
                        // Pauses ten seconds before taking the next task, so offline tasks are not
                        // churned through at once.
                        SystemClock.sleep(10 * 1000);
                        continue;
                    }

                    JSONObject object;
                    // On a group change the buffered duration is discarded and only this task's
                    // own duration is sent.
                    if (isGroupChange) {
                        failTask = null;
                        object = createDurationObject(task);   //just send duration task
                    } else {

                        if (failTask != null) {
                            task.duration += failTask.duration;
                        }
                        object = createDurationObject(task);
                    }

                    // Blocks until the ack arrives; parseResponse decides whether this task
                    // becomes failTask.
                    sendMessage(task, object);
                } else if (task.type == SEND_TYPE_STOP) {
                    if (!mSocket.connected()) {
                        parseResponse(task, createFailArgs());
                        SystemClock.sleep(10 * 1000);
                        continue;
                    }
                    // Stop requests carry an empty payload.
                    sendMessage(task, new JSONObject());
                }
            } catch (InterruptedException e) {
                LogUtils.debugWithTag(TAG, " duration task run exception : " + e.getMessage() + " is running : " + isRunning);
                // An interrupt ends the loop only after quit() has cleared isRunning; otherwise
                // waiting resumes.
                if (isRunning) {
                    continue;
                }
                break;
            }
        }
    }

}

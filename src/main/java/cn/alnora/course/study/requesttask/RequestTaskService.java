/*
 * Runs queued HTTP request tasks on a fixed pool of three TaskExecutor threads. Clients bind with
 * an Intent carrying a serializable "request" extra. onBind, or the binder's addRequest, wraps
 * that request in a RequestTask and puts it on the shared blocking queue, which all executors are
 * given along with a shared callback queue. onCreate must build both queues and the executor array
 * before startExecutors, since each executor receives those references.
 */
package cn.alnora.course.study.requesttask;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.course.study.requesttask.task.ITask;
import cn.alnora.course.study.requesttask.task.RequestTask;
import cn.alnora.course.study.requesttask.task.TaskExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestTaskService extends Service {

    private static final String TAG = RequestTaskService.class.getSimpleName();

    /**
     * Length of the executors array, and so the number of worker threads started.
     */
    private static final int THREAD_COUNT = 3;

    private BlockingQueue<ITask> taskQueue;

    private ConcurrentLinkedQueue<ITask> callbackQueue;

    private TaskExecutor[] executors;

    private RequestTaskBinder binder;

    public class RequestTaskBinder extends Binder {
        // wraps the request in a task and queues it
        public void addRequest(HttpRequest request) {
            LogUtils.verboseWithTag(TAG, " add request task ");
            // A missing or null extra queues nothing.
            if(request != null) {
                LogUtils.debugWithTag(TAG, " add request id : " + request.getId() + " request reqId : " + request.getReqId());
                RequestTask requestTask = new RequestTask(request.getId(), request.getReqId(), request);
                addTask(requestTask);
            }
        }
    }

    public void startExecutors() {
        // Quitting the current threads first makes a repeat call replace the pool instead of
        // adding threads. The executors array must already exist, and onCreate allocates it.
        stopExecutors();
        for (int i = 0; i < executors.length; i++) {
            executors[i] = new TaskExecutor(("Thread:" + i), taskQueue, callbackQueue);
            executors[i].start();
        }
    }

    public void stopExecutors() {
        if (executors != null) {
            for (TaskExecutor executor : executors) {
                if (executor != null) {
                    executor.quit();
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The request in the Intent is queued before the IBinder is returned, so binding itself
        // submits work.
        if (intent != null && binder != null) {
            HttpRequest request = (HttpRequest) intent.getSerializableExtra("request");
            binder.addRequest(request);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debugWithTag(TAG, " onCreate : ");
        taskQueue = new LinkedBlockingQueue<>();
        callbackQueue = new ConcurrentLinkedQueue<>();
        executors = new TaskExecutor[THREAD_COUNT];
        startExecutors();
        binder = new RequestTaskBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.verboseWithTag(TAG, " request task service stop ");
        stopExecutors();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public <T extends ITask> boolean addTask(T task) {
        // The LinkedBlockingQueue here is unbounded, so add returns true unless Integer.MAX_VALUE
        // tasks are already waiting, in which case it throws IllegalStateException.
        return taskQueue.add(task);
    }
}

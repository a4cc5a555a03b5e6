/*
 * Worker thread that takes tasks from the blocking queue and runs them one at a time, recording
 * each task in flight in the run queue passed in. Equality is by key. A taken task whose key is
 * still waiting in the queue goes through checkQueue. One whose key is in the run queue is put
 * back after a 500 ms pause. Only otherwise is it run. quit stops the loop by clearing the flag
 * and interrupting a blocked take.
 */
package cn.alnora.course.study.requesttask.task;

import cn.alnora.basicres.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * description : requesttask 的异步线程
 */
public class TaskExecutor extends Thread {
    public static final String TAG = TaskExecutor.class.getSimpleName();
    private BlockingQueue<ITask> taskQueue;
    private ConcurrentLinkedQueue<ITask> runningQueue;
    private String threadName;
    /**
     * Only quit clears this; the loop tests it before each take and after an interrupted take.
     */
    private boolean isRunning = true;

    public TaskExecutor(String threadName, BlockingQueue<ITask> taskQueue, ConcurrentLinkedQueue<ITask>
            runningQueue) {
        this.threadName = threadName;
        this.taskQueue = taskQueue;
        this.runningQueue = runningQueue;
    }

    /**
     * 队列中已有相同 key 且 id 更大的任务时取消新任务，否则将其加入队列
     */
    private void checkQueue(BlockingQueue<ITask> taskQueue, RequestTask newTask) {
        // Every queued task is cast to RequestTask. For example, the taken task has id 5: if a
        // queued task with the same key has id 7, task 5 is cancelled; if it has id 3, task 5 is
        // put back, and task 3 later loses to it the same way.
        boolean isAdd = true;
        for (ITask task : taskQueue) {
            RequestTask oldTask = (RequestTask) task;
            if (oldTask.getKey().equals(newTask.getKey()) &&  ((oldTask.getId() > newTask.getId()))) {
                isAdd = false;
                break;
            }
        }
        LogUtils.info(TAG, " is add : " + isAdd);
        if (isAdd) {
            taskQueue.add(newTask);
        } else {
            newTask.cancel(taskQueue);
        }
    }

    public void quit() {
        isRunning = false;
        // The interrupt wakes a thread blocked in take so that it sees the cleared flag.
        interrupt();
    }

    @Override
    public void run() {
        LogUtils.info(TAG, threadName + " task run : " + isRunning);
        while (isRunning) {
            ITask request = null;
            try {
                request = taskQueue.take();
            } catch (InterruptedException e) {
                LogUtils.info(TAG, threadName + " task run exception : " + e.getMessage() + " is running : " + isRunning);
                // While the flag is still set, the interrupt is ignored and take is tried again;
                // otherwise the interrupt status is set again before the thread ends.
                if (!isRunning) {
                    interrupt();
                    return;
                } else {
                    continue;
                }
            }
            LogUtils.info(TAG, threadName + " make done : ");
            //与执行队列中、队列中的任务对比
            RequestTask task = (RequestTask) request;
            // The taken task is no longer in the queue, so a match here is a different task with
            // the same key.
            if (taskQueue.contains(request)) {
                LogUtils.info(TAG, threadName + " new task exist cancel : " + task.getId());
                //检查是否保留当前任务
                checkQueue(taskQueue, task);
            } else if (runningQueue.contains(request)) {
                LogUtils.info(TAG, threadName + " running task exist : " + task.getId());
                //防止一直执行的问题，判断待执行队列中是否还包含该任务
                if (taskQueue.contains(request)) {
                    LogUtils.info(TAG, threadName + " running new task exist cancel : " + task.getId());
                    //再次检查是否保留当前任务
                    checkQueue(taskQueue, task);
                } else {
                    //再次将任务放入待执行队列
                    LogUtils.info(TAG, threadName + " running task Again add : " + task.getId());
                    // The task waits in the queue until the running one is removed, and the sleep
                    // keeps this loop from spinning; an interrupt during the sleep is only
                    // printed.
                    taskQueue.add(request);
                    //防止频繁的执行任务
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //添加到正在执行中
                boolean isAdd = runningQueue.add(request);
                LogUtils.info(TAG, threadName + " task add running  : " + isAdd + task.getId());
                //执行任务
                try {
                    // Only RuntimeException is caught, so a failing task does not end the thread
                    // and is still removed from the run queue afterwards.
                    request.run(taskQueue);
                } catch (RuntimeException e) {
                    LogUtils.info(TAG, threadName + " task run error : " + e.getMessage() + task.getId());
                }
                //移除执行中
                boolean isRemove = runningQueue.remove(request);
                LogUtils.info(TAG, threadName + " task remove running done : " + isRemove + task.getId());
            }
        }
    }
}

package cn.alnora.course.study.requesttask.task;

import java.util.concurrent.BlockingQueue;

/**
 * description : 请求任务，由 TaskExecutor 从任务队列中取出执行
 */
public interface ITask {

    /**
     * 执行任务，需要重试时任务可把自己放回队列
     */
    void run(BlockingQueue<ITask> taskQueue);

    /**
     * 取消任务
     */
    void cancel(BlockingQueue<ITask> taskQueue);
}

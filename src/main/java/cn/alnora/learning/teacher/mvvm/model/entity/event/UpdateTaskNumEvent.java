/*
 * Event carrying the counts of in-progress and ended tasks.
 */
package cn.alnora.learning.teacher.mvvm.model.entity.event;

/**
 * 更新任务数
 */

public class UpdateTaskNumEvent {
    public int progressNum; //进行中任务数
    public int endNum; //结束中任务数
}

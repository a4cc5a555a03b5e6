/*
 * Plain holder pairing a list position with a new end time.
 */
package cn.alnora.commonsdk.entity.jgy;

/**
 * 修改任务截止时间的结果：pos 为任务在列表中的位置，endTime 为新的截止时间。
 */
public class ChangeTaskTimeBean {
    public int pos;
    public long endTime;
}

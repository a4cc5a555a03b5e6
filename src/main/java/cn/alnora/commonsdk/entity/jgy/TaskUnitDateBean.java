/*
 * Serializable unit record: name and url identify the unit, and the two longs bound its study
 * period.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;

/**
 * 一个单元的学习时间段，url 为单元地址；时间为 0 表示未设置。
 */
public class TaskUnitDateBean implements Serializable {
    public String name;
    public String url;
    public long startTime;
    public long endTime;
}

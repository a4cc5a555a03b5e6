/*
 * One log entry with id, date text, message, creation time and two radius flags.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class DailyInfo {
    public String id;

    public String currentDate;

    public String message;

    public long createTime;

    public boolean topRadius;
    public boolean bottomRadius;
}

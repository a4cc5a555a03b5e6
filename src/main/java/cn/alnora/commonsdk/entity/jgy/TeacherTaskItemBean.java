/*
 * Serializable task record with total and published card counts, creation and end times.
 * isSelected is a plain flag, not derived from the other fields.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;

/**
 * 班级里发布的一个任务。
 */
public class TeacherTaskItemBean implements Serializable {
    public String id;
    public String resourceId;
    public String name;
    public String imgUrl;
    public int type;
    public int cardNum;
    public int publishCardNum;
    public long createTime;
    public long endTime;
    public boolean isSelected;
}

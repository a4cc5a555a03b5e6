/*
 * Serializable, so an activity's name and type can travel in Intent extras.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;

/**
 * 班级任务列表中的课堂活动。
 */
public class ClassActivitiesItemBean implements Serializable {
    public String name;
    public int type;
}

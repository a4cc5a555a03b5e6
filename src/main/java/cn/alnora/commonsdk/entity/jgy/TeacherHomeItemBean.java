/*
 * Serializable together with its task and activity item types, so a whole class course, including
 * its courseList and activityCourseList, can be put into an Intent. joinTime is text while the
 * start and end times are longs.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;
import java.util.List;

/**
 * 老师的一个班级课程，在页面之间作为当前班级传递。
 */
public class TeacherHomeItemBean implements Serializable {
    public String id;
    public String classId;
    public String name;
    public String classCode;
    public int studentNum;
    public int allowJoin;
    public long startTime;
    public long endTime;
    public String joinTime;
    public List<TeacherTaskItemBean> courseList;
    public List<ClassActivitiesItemBean> activityCourseList;
}

/*
 * Serializable record of an archived class: ids, name, student count, start and end times, and
 * archive time.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.io.Serializable;

/**
 * 老师已归档的历史班级。
 */
public class TeacherHistoryClassItemBean implements Serializable {
    public String classId;
    public String classCourseId;
    public String className;
    public int studentNum;
    public long startTime;
    public long endTime;
    public long archiveTime;
}

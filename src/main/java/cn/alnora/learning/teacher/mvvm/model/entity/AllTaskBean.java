/*
 * Serializable record with an id, name and type, a course and class reference, start and end
 * times, total and finished counts, and a selection flag.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;

public class AllTaskBean implements Serializable {

    public String id;
    public String name;
    public int type;
    public String courseId;
    public long startTime;
    public long endTime;
    public int totalNum;
    public int finishedNum;
    public String classId;
    public String className;
    public boolean isSelected;
}

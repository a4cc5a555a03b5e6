/*
 * Serializable performance of one student on a course: progress, score, duration, cycle window and
 * related ids.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;

public class CoursePerformance implements Serializable {
    public long courseId;
    public String studentId;
    public String studentNum;
    public String studentName;
    /**
     * Boxed types let progress, score and duration stay null when not reported.
     */
    public Double progress;
    public Double score;
    public Long duration ;
    public long cycleStart;
    public long cycleEnd;
    public long tutorialId;
    public String courseName;
    public String instanceId;
    public String resourceId;
    public String tutorialName;
}

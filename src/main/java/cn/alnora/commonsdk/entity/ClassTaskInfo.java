/*
 * Serializable record of a task given to a class, linking class, tutorial, course, unit, resource
 * and student ids with cycle and start/end times and completion counts.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;

public class ClassTaskInfo implements Serializable {
    public String id;
    public String name;
    public String classId;
    public String className;
    public String tutorialId;
    public String tutorialName;
    public String studentName;
    public String studentId;
    public String studentSsoId;
    public String instanceId;
    public String unitCaption;
    public String unitName;
    public String courseName;
    public String courseId;
    public String resourceId;
    public String unitId;
    public long cycleStart;
    public long cycleEnd;
    public long startTime;
    public long endTime;
    public int studentsTotal;
    /**
     * Counts are plain ints; nothing here checks finishedNum against totalNum or studentsTotal.
     */
    public int totalNum;
    public int finishedNum;
    public int type;//实训任务有该值
    public boolean isShowManageBtn;//老师/助教查看学生成绩单，处理课中实训批改按钮
 }

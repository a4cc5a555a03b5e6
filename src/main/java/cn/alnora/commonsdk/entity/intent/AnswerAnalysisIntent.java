/*
 * Serializable bundle of task, course, class, tutorial, unit and student details passed along as
 * one value, together with counts, long time values and a flag for showing management buttons.
 * Every field is public and set directly, and nothing checks the values.
 */
package cn.alnora.commonsdk.entity.intent;

import java.io.Serializable;

public class AnswerAnalysisIntent implements Serializable {

        public String authToken;
        public String taskId;
        public String courseId;
        public String classId;
        public String taskType;
        public String taskName;
        public String courseName;
        public String className;
        public String taskSummary;
        public String taskUrl;
        public String instanceId;
        public String tutorialId;
        public String tutorialName;
        public String unitId;
        public String unitName;
        public String unitCaption;
        public int type;
        public int studentsTotal;
        public String resourceId;
        public int finishedNum;
        public int totalNum;
        /**
         * Two separate time ranges are kept: startTime to endTime, and cycleStart to cycleEnd.
         */
        public long startTime;
        public long endTime;
        public long cycleStart;
        public long cycleEnd;

        public String studentId;
        public String studentSsoId;
        public String studentName;
        public String taskRole;
        public boolean isShowManageBtn;

    }

/*
 * Holds one assignment's details and two lists of per-student overviews; both lists use the same
 * StudentAssignmentOverviewVo type.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class ClassTaskCompleteDetail {

    public List<StudentAssignmentOverviewVo> dataList;

    public AssignmentInfoVo courseInfoVo;
    public List<StudentAssignmentOverviewVo> studentCourseOverviewVoList;

    public static class AssignmentInfoVo {
        public String id;
        public String name;
        public int type;
        public String courseId;
        public String courseInstanceId;
        public long startTime;
        public long endTime;
        public int totalNum;
        public int finishedNum;
    }

    public static class StudentAssignmentOverviewVo {
        public String studentId;
        public String studentSsoId;
        public String name;
        public String code;
        /**
         * score is boxed and may be null, while finishedPercent, duration and finishTime default
         * to 0.
         */
        public Double score;
        public double finishedPercent;
        public long duration;
        public long finishTime;
    }
}

/*
 * Response of the homework list call: the exercises, a count for each state (endNum, handingNum,
 * noStartNum), the teacher list and the server time. An Exercises entry travels between screens as
 * a Serializable intent extra. The detail activity reads it back under extra_data_1.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

import java.io.Serializable;

public class AssignmentTestInfo implements Serializable {

    public long currentTime;
    public int endNum;
    public int handingNum;
    public int noStartNum;
    public String target;
    public int lastVisiblePosition;
    public int pageStatus;
    public java.util.List<Exercises> exercises;
    public java.util.List<Teacher> tchList;

    public static class Exercises implements Serializable {

        public long homeworkId;
        public long schId;
        public String title;
        /**
         * startTime, endTime and peerEvaluationStartTime are Strings here but longs in
         * AssignmentTestEditParams. Editing an exercise therefore needs a conversion between the
         * two.
         */
        public String startTime;
        public String endTime;
        public long courseId;
        public long classId;
        public String className;
        public String courseName;
        public long curriculaId;
        public String curriculaName;
        /**
         * The detail screen's right title action reads type together with peerEvaluationFlag. When
         * both equal 1 it opens the peer evaluation detail. Otherwise it builds a report URL from
         * type and homeworkId.
         */
        public int type;
        public int ctrlType;
        public int status;
        public int totalNum;
        public int submitNum;
        public int isOwner;
        public long homeClassId;
        public int schemeId;
        public String schemeName;
        public int toReadOverNum;
        public Integer checkAnswerType;
        public Integer optionOrder;
        public int peerEvaluationEnable;
        public int machineEvaluationEnable;
        public String objectiveRate;
        public Integer exerciseTimeLimit;
        public int writingMaxWords;
        public int writingMinWords;
        public String tchName;
        public String score;
        public int tchShow;
        public String peerEvaluationStartTime;
        public int peerEvaluationFlag;

    }

    public static class Teacher implements Serializable {

        public String name;
        public long tchId;

        /**
         * Returns only the name, so any list widget that renders items through toString shows the
         * teacher's name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}

/*
 * Holds the student results for one homework, split into three lists, together with a title, a
 * target, a server time and paging state. It and its StuExam rows are Serializable.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

import java.io.Serializable;

public class AssignmentTestDetailInfo implements Serializable {

    public long currentTime;
    public int lastVisiblePosition;
    public String target;
    public String title;
    public int pageStatus;
    /**
     * The three lists hold students who are marked, still to be marked, or have not submitted.
     */
    public java.util.List<StuExam> markedList;
    public java.util.List<StuExam> toMarkingList;
    public java.util.List<StuExam> noSubmitList;

    public static class StuExam implements Serializable {

        public long schId;
        public String realName;
        /**
         * Both scores are boxed Doubles, so either can be null, which is distinct from zero. Check
         * them before unboxing.
         */
        public Double tchScore;
        public Double machineScore;
        public String avatar;
        public int status;
        public String score;
        public int type;
        public String num;
        public long uid;
        public long homeworkId;
        public String endTime;
        public int canRedo;
        public long curriculaId;
        public long classId;
        public String evaTaskStudentId;
        public String scoreTaskStudentId;
        public int peerEvaluationState;
        public int groupSchemeId;
        /**
         * membersNum and answerVersion are boxed and may be null. The other ints default to 0 when
         * absent.
         */
        public Integer membersNum;
        public int isNewAdded;
        public Integer answerVersion;
        public int isRecomm;
    }

}

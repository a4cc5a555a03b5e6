/*
 * Describes one student's submission: objective totals, preUid and nextUid, and subjective
 * questions grouped into sections. Each section holds a list of Ques.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

import java.io.Serializable;

public class AssignmentTestExamDetailInfo implements Serializable {

    public String commentName;
    public int kgGetScore;
    public int kgQuesCount;
    public int kgTotalScore;
    public long nextUid;
    public String num;
    public long preUid;
    public String realName;
    public int state;
    /**
     * Each Subjective section carries a name, a typeId and its own question list.
     */
    public java.util.List<Subjective> subjectiveArr;
    public String submitTime;
    public String tchName;
    public long uid;

    public static class Subjective implements Serializable {

        public String name;
        public String typeId;
        public java.util.List<Ques> quesList;
    }

    public static class Ques implements Serializable {

        public String comments;
        public int isRate;
        public int isRecomm;
        public String name;
        public String qIndex;
        public int qSubIndex;
        public int qid;
        /**
         * score and userScore are boxed Floats, so either may be null and must be checked before
         * unboxing.
         */
        public Float score;
        public String url;
        public Float userScore;
    }

}

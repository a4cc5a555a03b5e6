/*
 * Holds the per-student score response as a list of class-term entries. Score is a boxed Double so
 * an entry can carry no score, while the other numeric fields are primitives.
 */
package cn.alnora.my.mvvm.model.entity;

import java.util.List;

public class GetAllScoreByStudentResult {

    public List<TermWithScoreListBean> termWithScoreList;

    public static class TermWithScoreListBean {

        public Double score;
        public boolean finishStatus;
        public int termNo;
        public String classCourseId;
        public String className;
        public long startTime;
        public long endTime;
        public String id;
        public int year;

    }
}

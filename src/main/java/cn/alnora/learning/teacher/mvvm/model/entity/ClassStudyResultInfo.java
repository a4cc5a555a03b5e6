/*
 * Holds a list of years, each with its terms, a flag, and two indexes; currentYearIndex picks an
 * entry in yearList, and currentTermIndex picks an entry in that year's termList.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class ClassStudyResultInfo {

    /**
     * 本次数据结果之前留存的学期成绩
     */
    public List<Year> yearList;

    /**
     * 本年度是否有还未归档的数据结果
     */
    public boolean isHaveResult;

    /**
     * 当前点选年份索引
     */
    public int currentYearIndex;

    /**
     * 当前点选的年份的学期索引
     */
    public int currentTermIndex;

    public static class Year {
        public int yearId;
        public String yearName;
        public List<Term> termList;
    }

    public static class Term {
        public int termId;
        public String termName;
    }
}

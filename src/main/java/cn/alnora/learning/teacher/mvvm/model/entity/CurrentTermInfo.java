/*
 * Serializable snapshot of the current term: its Term record, history and end flags, and several
 * timestamps.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;

public class CurrentTermInfo implements Serializable {

    /**
     * 是否有历史学期
     */
    public boolean hasHistoryTerm;

    /**
     * 当前学期信息
     */
    public Term term;

    /**
     * 是否已经结课
     * true:已结课
     * false：未结课
     */
    public boolean endFlag;

    /**
     * 作业最早生效时间
     */
    public long assignmentStartTime;

    /**
     * 作业最晚失效时间
     */
    public long assignmentEndTime;

    /**
     * 最后一次结课时间
     */
    public long termLastEndTime;

    /**
     * 本学期班级创建时间
     */
    public long classCreatTime;

    /**
     * Term identifies a term by id, year and termNo, with start and end times.
     */
    public static class Term implements Serializable {
        public String id;
        public int year;
        public int termNo;
        public long startTime;
        public long endTime;
    }
}

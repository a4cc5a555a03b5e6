/*
 * Term report for a student, with one optional score block per category (course, exercise, study
 * duration, self-study, activity), the term total and an end flag. scoreBeanList stays null until
 * convertData runs, which gathers the non-null blocks into it in a fixed category order.
 */
package cn.alnora.learning.student.entity;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 学生端任务点完成情况
*/
public class GetReportByTermResult {

    /**
     * 课程
     */
    public TaskScoreBean courseAssignmentScore;

    /**
     * 练习
     */
    public TaskScoreBean exciseAssignmentScore;

    /**
     * 学习时长
     */
    public TaskScoreBean assignmentLearnDuration;

    /**
     * 自主学习
     */
    public TaskScoreBean selfLearn;

    /**
     * 活动
     */
    public TaskScoreBean activity;

    /**
     * 学期总成绩
     */
    public Double totalScore;
    public boolean termEndStatus;

    public List<TaskScoreBean> scoreBeanList;

    /**
     * Builds a new list on every call, so repeated calls don't duplicate entries, and null blocks
     * are skipped. For example, if only courseAssignmentScore and activity are set, the list has
     * two items in that order.
     */
    public void convertData() {
        scoreBeanList = new ArrayList<>();
        if (courseAssignmentScore != null) {
            scoreBeanList.add(courseAssignmentScore);
        }
        if (exciseAssignmentScore != null) {
            scoreBeanList.add(exciseAssignmentScore);
        }
        if (assignmentLearnDuration != null) {
            scoreBeanList.add(assignmentLearnDuration);
        }
        if (selfLearn != null) {
            scoreBeanList.add(selfLearn);
        }

        if (activity != null) {
            scoreBeanList.add(activity);
        }

    }

    /**
     * Score block for one category; totalScore is a boxed Double and so can be null, while list
     * holds the per-assignment sub-scores.
     */
    public static class TaskScoreBean {
        /**
         * 0-课程，1-练习，2-自主学习时长，3-自主学习，4-活动
         */
        public int type;

        /**
         * type==2，该值代表时长
         */
        public int data;

        /**
         * 总分
         */
        public Double totalScore;

        /**
         * 得分
         */
        public int percent;

        /**
         * type非2时，对应的其他子项列表
         */
        public List<Score> list;

        public static class Score {

            /**
             * 子任务分数
             */
            public Double score;
            /**
             * 子任务名称
             */
            public String name;

            /**
             * assignmentId
             */
            public String assignmentId;

        }
    }
}

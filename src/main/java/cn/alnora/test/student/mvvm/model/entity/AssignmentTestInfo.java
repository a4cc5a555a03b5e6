/*
 * Holds the homework-list response as plain public fields with no logic: summary counts and server
 * time at the top, and a list of Exercises, each of which may carry a QuestionUrl snapshot and a
 * StuHomeworkEvaluationTask. The list adapter reads Exercises fields to choose labels, times and
 * which screen a tap opens.
 */
package cn.alnora.test.student.mvvm.model.entity;

import java.util.List;

/**
 * Description : 作业列表
 */

public class AssignmentTestInfo {


    /**
     * 当前服务器时间
     */
    public long currentTime;
    /**
     * 结束总数
     */
    public int endNum;
    /**
     * 进行中
     */
    public int inProgressNum;
    /**
     * 未提交
     */
    public int notSubmitNum;
    /**
     * 作业列表
     */
    public List<Exercises> exercises;
    /**
     * 是否有互评任务
     */
    public boolean hasEvaluationTask;


    /**
     * One list row. The adapter reads startTime and endTime as epoch milliseconds, while
     * commitDate holds a millisecond count as a String that is parsed with Long.valueOf, so it
     * must be numeric whenever it is non-empty. score is a boxed Float so that null can mark a
     * missing score; the adapter shows it only when it is non-null and isReadOver is 1.
     */
    public static class Exercises {

        /**
         * 查看答案的方式 0：随时查看 1：截止并超过限定天数后查看
         */
        public int checkAnswerType;
        /**
         * 发布班级名称
         */
        public String className;
        /**
         * 发布班级ID
         */
        public long classId;
        /**
         * 提交时间（毫秒时间戳字符串）
         */
        public String commitDate;
        /**
         * 课程id
         */
        public long courseId;
        /**
         * 课程名称
         */
        public String courseName;
        /**
         * 课程单元id
         */
        public long curriculaId;
        /**
         * 课程单元名称
         */
        public String curriculaName;
        /**
         * 截止时间
         */
        public long endTime;
        /**
         * 如果互评，显示是否互评完成
         */
        public boolean evaluationDoneFlag;
        /**
         * 互评这一次作业任务的发布人
         */
        public long evaluationTaskCommitor;
        /**
         * 做题时间限制
         */
        public long exerciseTimeLimit;
        /**
         * 任务标题
         */
        public String title;
        /**
         * 分组标题
         */
        public String groupTitle;
        /**
         * 是否有任务(互评后面的菜单功能) true:有任务 false:没有任务
         */
        public boolean hasEvaluationTask;
        /**
         * 课外id
         */
        public int homeClassId;
        /**
         * 作业id
         */
        public int homeworkId;
        /**
         * 判断是否批阅  0:未批阅, 1:已批阅
         */
        public int isReadOver;
        /**
         * 截止后需等待的天数，之后才允许查看答案
         */
        public int limitDay;
        /**
         * 同伴互评的开启状态：0：关闭，1：开启
         */
        public int peerEvaluationEnable;
        /**
         * 互评任务： 0:非互评任务；1：互评任务
         */
        public int peerEvaluationFlag;
        /**
         * 同伴互评的开启时间
         */
        public long peerEvaluationStartTime;
        /**
         * 题目快照
         */
        public QuestionUrl questionUrl;
        /**
         * 分数
         */
        public Float score;
        /**
         * 开始时间
         */
        public long startTime;
        /**
         * 作业的状态
         */
        public int status;
        /**
         * 互评任务对象
         */
        public StuHomeworkEvaluationTask stuHomeworkEvaluationTask;
        /**
         * 作业类型 1个人 2班级测试 3测试 4小组
         */
        public int type;
    }

    /**
     * Name and address of a question snapshot, referenced from Exercises.questionUrl.
     */
    public static class QuestionUrl {
        /**
         * 快照名称
         */
        public String name;
        /**
         * 快照地址
         */
        public String url;
    }

    /**
     * Peer-evaluation task attached to a row, carrying only its state as an int.
     */
    public static class StuHomeworkEvaluationTask {
        /**
         * 互评状态
         */
        public int evaluationState;
    }

}

/*
 * Serializable set of scoring settings; selfLearnMaxData is boxed and may be null, while the other
 * numbers default to 0.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;

public class ScoreStatisticRule implements Serializable {
    /**
     * 自测成绩(毫秒时间) selfLearnType=2 时
     */
    public Integer selfLearnMaxData;
    /**
     * 课程作业的成绩对成绩统计的贡献百分比
     */
    public int courseAssignmentScorePercentage;
    /**
     *  课程作业的完成时间对成绩统计的贡献百分比
     */
    public int courseAssignmentDurationPercentage;
    /**
     * 综合作业成绩对成绩统计的贡献百分比
     */
    public int exciseAssignmentScorePercentage;
    /**
     * 互动百分比
     */
    public int interactionPercentage;
    /**
     * 课程作业完成时间的最大天数
     */
    public int courseAssignmentDurationMaxNumber;
    /**
     * 互动的最大次数
     */
    public int interactionMaxNumber;
    /**
     * 是否已经归档
     */
    public boolean archived;
    /**
     * 是否中止-课程结束
     */
    public boolean modeEnd;
    /**
     * 课程自测 1.UniCard 2.课本测评
     */
    public int selfLearnType;
    /**
     * 自测百分比
     */
    public int selfLearnPercentage;
    /**
     * Uni Card:-1代表无限制， 课本自测:课时章节选择的最大数量, 单元的数量
     */
    public int selfHourMaxData;
    /**
     * 单元练习的最大数量
     */
    public int selfCardMaxData;

}

/*
 * Holds the study count, duration and published count for one plan.
 */
package cn.alnora.training.mvvm.model.entity;

public class TrainigPlanStatus {
    public long studyNum;
    public long duration;
    public int publishedNum;
}

/*
 * Wraps a list of plan entries returned as exercise resources.
 */
package cn.alnora.training.mvvm.model.entity;

import java.io.Serializable;
import java.util.List;

public class TrainPlanListBean implements Serializable {
    public List<PlanTag> exerciseResourceList;

}

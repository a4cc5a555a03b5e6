/*
 * Serializable plan info with a listening plan and a speaking plan, the course id, recent cards
 * and plan tags. Each nested plan holds its name, image, description, a JSON string and its cover
 * cards.
 */
package cn.alnora.training.mvvm.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 训练计划信息
 */
public  class TrainingPlanInfo  implements Serializable {
    public TrainingPlan listeningExcisePlan;
    public TrainingPlan speakingExcisePlan;
    public String courseId;

    public List<TaskCard> convertCardList;
    public List<PlanTag> tagList;


    public static  class TrainingPlan implements Serializable {
        public String id;
        public String name;
        public String bgImg;
        public String coursewareDesc;
        public String excisePlanJson;  // 指启听说任务卡
        public List<TaskCard> cardGroupCoverList;
    }

}

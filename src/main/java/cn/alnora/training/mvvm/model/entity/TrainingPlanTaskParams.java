/*
 * Parameters for assigning a plan task: the bank task fields plus a resource id.
 */
package cn.alnora.training.mvvm.model.entity;

import java.util.List;

public class TrainingPlanTaskParams {

    public String courseName;

    //截止时间
    public long endTime;

    //透传参数
    public List<String> cardGroupStructure;

    public String resourceId;

    //班级id
    public List<String> classIdList;

}

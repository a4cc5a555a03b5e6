/*
 * Parameters for assigning a bank task: course name, deadline, passed-through structure and class
 * ids.
 */
package cn.alnora.training.mvvm.model.entity;

import java.util.List;

public class TrainingBankTaskParams {
    public String courseName;

    //截止时间
    public long endTime;

    //透传参数
    public List<String> cardGroupStructure;

    //班级id
    public List<String> classIdList;

}

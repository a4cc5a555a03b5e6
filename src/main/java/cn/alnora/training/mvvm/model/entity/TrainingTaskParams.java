/*
 * Task parameters with resource and school ids; here the class ids are Long, not String.
 */
package cn.alnora.training.mvvm.model.entity;

import java.util.List;

public class TrainingTaskParams {
    public String courseName;

    //截止时间
    public long endTime;

    //透传参数
    public List<String> cardGroupStructure;

    public String resourceId;

    public List<Long> classIdList;

    public String schoolId;

}

/*
 * Request for the status of the listed resources, where each flag asks for one kind of study,
 * publish or duration info.
 */
package cn.alnora.training.mvvm.model.entity;

import java.util.List;

public class TrainingStatusParams {

    public  List<String> resourceIdList;
    //是否需要课件学习信息
    public boolean needCourseStudy;
    //是否需要卡组学习信息
    public boolean needCardGroupStudy;
    //是否需要卡学习信息
    public boolean needCardStudy;
    //是否需要发布信息
    public boolean needPublish;
    //是否需要获取时长信息
    public boolean needDuration;

}

/*
 * Wraps the list of classes a task can be published to.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.util.List;

/**
 * 可发布任务的班级列表。
 */
public class PublishTargetClassBean {
    public List<PublishTargetClassItemBean> classCourseList;
}

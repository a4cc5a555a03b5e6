/*
 * Serializable snapshot of a publish in progress: course id, page type, end time, task name, two
 * lists of resource items and the chosen target classes.
 */
package cn.alnora.classactivity.data.model.task;

import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;

import java.io.Serializable;
import java.util.List;

public final class PublishDraft implements Serializable {
    public String courseId;
    public int commPageType;
    /**
     * Primitive long, so it is 0 until it is set.
     */
    public long endTime;
    public String taskName;
    public List<ResourceListResponse.ResourceItem> selectedCard;
    public List<ResourceListResponse.ResourceItem> resultSelectedCard;
    public List<PublishTargetClassItemBean> selectedClass;
}

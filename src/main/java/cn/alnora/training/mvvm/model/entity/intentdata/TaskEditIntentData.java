/*
 * Serializable state passed between task edit screens: course, page type, name, chosen classes and
 * cards, and deadline. SelectClassActivity fills selectedClass and returns this object as its
 * result.
 */
package cn.alnora.training.mvvm.model.entity.intentdata;

import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.training.mvvm.model.entity.TaskCard;

import java.io.Serializable;
import java.util.List;

public final class TaskEditIntentData implements Serializable {

    public String courseId;
    public int commPageType;

    public String taskName;

    public List<PublishTargetClassItemBean> selectedClass;
    public List<TaskCard> selectedCard;
    public long endTime;

    public List<TaskCard> resultSelectedCard;

}

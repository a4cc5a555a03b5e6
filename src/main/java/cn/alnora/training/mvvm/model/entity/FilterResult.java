/*
 * Holds the tags chosen in three filter groups: plate, stage and topic.
 */
package cn.alnora.training.mvvm.model.entity;

import cn.alnora.commonsdk.entity.Tag;

import java.util.List;

public class FilterResult {
    public List<Tag> plateSelectedTag;
    public List<Tag> stageSelectedTag;
    public List<Tag> topicSelectedTag;
}

/*
 * Serializable record of one plan entry tied to a courseware, carrying its tags, cover, duration
 * and counts; instances sort by name.
 */
package cn.alnora.training.mvvm.model.entity;

import cn.alnora.commonsdk.entity.Tag;

import java.io.Serializable;
import java.util.List;

public class PlanTag implements Serializable, Comparable<PlanTag> {

    //标签名称
    public String name;
    //标签可见类别
    public List<Tag> visibleTagList;

    //所属课件 id
    public String courseWareId;
    public String id;

    //课件标签列表
    public List<Integer> tagList;

    //课件封面
    public String imgUrl;

    //课件总学习时长
    public long duration;

    //课件练习人数
    public int studyNum;

    //已布置
    public int publishedNum;
    //计划发布时间

    public long publishTime;



    @Override
    public int compareTo(PlanTag planTag) {
        // Ordering is plain String order on name, so uppercase letters sort before lowercase ones.
        return this.name.compareTo(planTag.name);
    }

}

/*
 * Groups the tags and three task card lists for the card bank: recommended, hot and recently
 * updated.
 */
package cn.alnora.training.mvvm.model.entity;

import cn.alnora.commonsdk.entity.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * 训练任务卡信息
 */
public class TrainingBankInfo  implements Serializable  {
    public List<Tag> tagList;

    //更多推荐
    public List<TaskCard> recommendCardList;

    //热门任务卡
    public List<TaskCard> hotCardList;

    //最近更新
    public List<TaskCard> convertCardList;
}

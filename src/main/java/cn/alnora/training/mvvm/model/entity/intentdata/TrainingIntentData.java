/*
 * Serializable extras for a training screen: two page type codes and a tag.
 */
package cn.alnora.training.mvvm.model.entity.intentdata;

import cn.alnora.commonsdk.entity.Tag;

import java.io.Serializable;

public final class TrainingIntentData implements Serializable {

    public int commPageType;
    public int pageType;

    public Tag tag;
}

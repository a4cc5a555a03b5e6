/*
 * Serializable pairing of a page type and a Tag with a second integer page type.
 */
package cn.alnora.classactivity.data.model.task;

import cn.alnora.commonsdk.entity.Tag;

import java.io.Serializable;

public final class PageConfig implements Serializable {
    public int pageType;
    public Tag tag;
    public int commPageType;
}

/*
 * Like TagFilter, but it adds a third, tertiary list of Tag objects.
 */
package cn.alnora.classactivity.data.model;

import cn.alnora.commonsdk.entity.Tag;

import java.util.List;

public class TagFilterGroup {
    public List<Tag> primaryTags;
    public List<Tag> secondaryTags;
    public List<Tag> tertiaryTags;
}

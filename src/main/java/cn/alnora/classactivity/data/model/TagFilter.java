/*
 * Holds two lists of Tag objects, a primary and a secondary level.
 */
package cn.alnora.classactivity.data.model;

import cn.alnora.commonsdk.entity.Tag;

import java.util.List;

public class TagFilter {
    public List<Tag> primaryTags;
    public List<Tag> secondaryTags;
}

/*
 * Serializable tag with hierarchy, selection, visibility and display fields, whose equality
 * depends on id alone.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;
import java.util.Objects;

public class Tag implements Serializable {
    public int id;
    public int level;
    public int parentId;
    public boolean selected;
    public String name;
    public int type;
    public int tagType;
    public boolean visible;
    public String mutexFlag;//存储互斥的标签id
    public String img;
    public String tagTitleKey;
    /**
     * Tags with the same id are equal even if name or selected differ; the exact class check means
     * a subclass instance never equals a Tag.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(null == obj || obj.getClass() != Tag.class)
            return false;
        Tag data = (Tag)obj;
        return id == data.id;
    }
    /**
     * Hashes only id, matching equals, so a HashSet keeps one Tag per id.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}

/*
 * Holds a scoring template tree and a cycle start and end.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

/**
 * 班级学期设置
 */
public class ClassTermSettingBean {

    public TemplateTreeBean templateTree;
    public long cycleStart;
    public long cycleEnd;

    public static class TemplateTreeBean {
        public long id;
        public String name;
        public int level;
        public int order;
        public int percent;
        public List<ChildrenBean> children;

    }

    /**
     * ChildrenBean holds its own list of children, so the tree under TemplateTreeBean can nest to
     * any depth; each node also records its parentId.
     */
    public static class ChildrenBean {
        public long id;
        public long parentId;
        public String name;
        public int level;
        public int order;
        public int item;
        public int percent;
        public String dataJson;
        public List<ChildrenBean> children;

    }
}

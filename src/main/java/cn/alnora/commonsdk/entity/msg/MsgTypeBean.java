/*
 * Row model built through its constructor: a type code, a label, a drawable resource id and
 * whether the row may show a red dot.
 */
package cn.alnora.commonsdk.entity.msg;

/**
 * 消息分类列表中的一行。
 */
public class MsgTypeBean {
    public int type;
    public String name;
    public int imgResId;
    public boolean needRedDot;

    public MsgTypeBean(int type, String name, int imgResId, boolean needRedDot) {
        this.type = type;
        this.name = name;
        this.imgResId = imgResId;
        this.needRedDot = needRedDot;
    }
}

/*
 * Serializable set of four unread flags. For example, only school true makes hasRedDot true.
 */
package cn.alnora.commonsdk.entity.msg;

import java.io.Serializable;

/**
 * 各类消息是否有未读（红点）。
 */
public class MsgRedDotBean implements Serializable {
    public boolean system;
    public boolean school;
    public boolean assignment;
    public boolean classX;

    public boolean hasRedDot() {
        return system || school || assignment || classX;
    }
}

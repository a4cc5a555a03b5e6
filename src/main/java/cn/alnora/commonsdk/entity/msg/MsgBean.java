/*
 * Serializable message record; status is a plain boolean. taskMessage stays null until something
 * assigns it, because nothing in this class parses accessory.
 */
package cn.alnora.commonsdk.entity.msg;

import java.io.Serializable;

/**
 * 一条消息。任务消息的内容放在 accessory（JSON）中，解析后存入 taskMessage。
 */
public class MsgBean implements Serializable {
    public String id;
    public String title;
    public String content;
    public String publisher;
    public long publishTime;
    public boolean status;
    public String accessory;
    public String accessoryName;
    public TaskMessage taskMessage;

    public static class TaskMessage implements Serializable {
        public int type;
    }
}

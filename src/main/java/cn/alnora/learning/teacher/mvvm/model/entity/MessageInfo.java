/*
 * Message summary with a numeric id and a read flag.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class MessageInfo {

    public String title;
    public String content;
    public int messageId;
    public boolean isRead;

}

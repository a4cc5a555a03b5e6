/*
 * Message with title, content, sender and time as text.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class MessageDetail {

    public String title;
    public String content;
    public String from;
    public String time;
}

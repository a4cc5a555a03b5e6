/*
 * Carries class, user, task and ticket values as public fields; record_mode starts at 0 unless
 * set.
 */
package cn.alnora.course.study.localserver.entity;

public class LocalServerOpenid {

    public String class_id;
    public String open_id;
    public String user_num;
    public String user_name;
    public String user_id;
    public String user_avatar;
    public String user_school_id;
    public int task_type;
    public String ticket;
    public int record_mode = 0;

}

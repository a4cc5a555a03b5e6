/*
 * One task-list entry with its id, name, type and status, plus create, start, end and publish
 * timestamps.
 */
package cn.alnora.learning.student.entity;

/**
* @Description: 任务列表实体
*/
public class AssignmentBean {
    public String id;
    public long createTime;
    public long endTime;
    public int type;
    public String name;
    public int status;
    public long publishTime;
    public long startTime;
}

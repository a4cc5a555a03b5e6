/*
 * Event carrying a class id and an int count, both assigned after construction.
 */
package cn.alnora.commonsdk.entity.event;

public class DeleteStudentEvent {
    public String classId;
    public int deleteNum;
}

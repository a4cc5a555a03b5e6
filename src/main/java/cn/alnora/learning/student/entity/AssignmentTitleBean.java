/*
 * Header row for a grouped task list, holding a heading and a count of the items under it.
 */
package cn.alnora.learning.student.entity;

public class AssignmentTitleBean {


    public String name;

    public int total;

    /**
     * total starts at 0 here, and convertTasks in GetStudentIndexInfoResult increments it once per
     * item added under this header.
     */
    public AssignmentTitleBean(String name) {
        this.name = name;
    }


    public AssignmentTitleBean(String name, int total) {
        this.name = name;
        this.total = total;
    }
}

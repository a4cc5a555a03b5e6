/*
 * Pairs a display name with an integer status; both are set only through the constructor.
 */
package cn.alnora.learning.student.entity;

public class AssignmentStatusBean {


    public String name;

    public int status;

    public AssignmentStatusBean(String name, int status) {
        this.name = name;
        this.status = status;
    }
}

/*
 * Holds one student's name.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class StuTaskCompleteInfo {

    public String studentName;
}

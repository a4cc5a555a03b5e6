/*
 * Serializable class record: name, grade, code and id, selection, hidden and published flags, and
 * a student count.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;

public class ClassInfo implements Serializable {

    public String className;

    public String grade;

    public String classCode;

    public String id;

    public boolean isSelected;

    public boolean hidden;

    //班级是否已发作业
    public boolean isHavePublished;

    public int studentNumber;
}

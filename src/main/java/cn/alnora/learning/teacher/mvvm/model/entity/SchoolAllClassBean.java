/*
 * Wraps the school's list of ClassInfo.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class SchoolAllClassBean {
    public List<ClassInfo> schClassList; //所有班级
}

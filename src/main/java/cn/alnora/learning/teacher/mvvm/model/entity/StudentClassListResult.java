/*
 * Wraps a list of ClassInfo.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class StudentClassListResult {

    public List<ClassInfo> canJoinClassList;//可加入班级
}

/*
 * Three lists of ClassInfoDetail: shown, hidden and all classes.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import cn.alnora.commonsdk.entity.ClassInfoDetail;

import java.util.List;

public class TeacherInfoDetail {

    public List<ClassInfoDetail> showClassInfoList;//展示的班级列表

    public List<ClassInfoDetail> hiddenClassInfoList;//不展示的班级列表

    public List<ClassInfoDetail> classInfoList;//班级列表

}

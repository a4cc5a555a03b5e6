/*
 * Serializable bundle of a course, an assignment id, display names, a manage type and a list of
 * ClassInfo.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import cn.alnora.commonsdk.entity.CommonCourseBean;

import java.io.Serializable;
import java.util.List;

public class CourseConfirmIntentData implements Serializable {

    public CommonCourseBean courseBean;
    public String assignmentId;

    public String lessonName;
    public String className;
    public String manageType;

    public List<ClassInfo> classInfos;

}

/*
 * Request fields for creating a course assignment for a school and a list of class ids.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class CourseTaskCreateParams {
    public List<String> cardGroupStructure;
    public String assignmentName;
    public String courseId;
    public String schoolId;
    public List<String> classIdList;
}

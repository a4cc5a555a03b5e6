/*
 * Response holding the pinned and regular assignment lists plus a systemDate timestamp.
 */
package cn.alnora.learning.student.entity;

import java.util.List;

/**
* @Description: 获取任务列表的反参
*/
public class GetAssignmentByStudentAndOptionResult {
    /**
     * 置顶的列表
     */
    public List<AssignmentBean> topCourseList;
    /**
     * 其他的列表
     */
    public List<AssignmentBean> courseList;

    public long systemDate;
}

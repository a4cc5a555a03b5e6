/*
 * Response that splits class activities into an in-progress list and a list of all the others.
 */
package cn.alnora.learning.student.entity;

import java.util.List;

public class GetMyClassActivitiesResult {

    /**
     * 进行中的列表
     */
    public List<AssignmentBean> inProgressActivityList;
    /**
     * 其他的列表
     */
    public List<AssignmentBean> otherActivityList;
}

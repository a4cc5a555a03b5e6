/*
 * List of classes; here id, classCode and grade are ints, unlike the string fields of ClassInfo.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class GetTotalClassesStudentResult {
    public List<CanJoinClassListBean> canJoinClassList;

    public static class CanJoinClassListBean {
        public int  id;
        public String  className;
        public int     classCode;
        public int     grade;
    }
}

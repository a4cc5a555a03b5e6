/*
 * Lists the classes a student belongs to, each with counts, join time, and teachers that reuse the
 * class-detail member type.
 */
package cn.alnora.my.mvvm.model.entity;

import java.util.List;

public class GetClassesByStudentResult {

    public List<ClassListBean> classList;

    public static class ClassListBean {

        public String className;
        public String id;
        public int studentNumber;
        public long joinTime;
        public int courseNum;
        public List<GetClassDetailResult.ClassMemberBean> teacherList;

    }
}

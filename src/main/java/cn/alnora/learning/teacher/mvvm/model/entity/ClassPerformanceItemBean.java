/*
 * One scored entry: a boxed score that may be null and a nested student record; PerformanceExcel
 * reads name, code and score from it.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class ClassPerformanceItemBean {

    public Double score;

    public StudentInfoBean studentInfo;

    public static class StudentInfoBean {
        public String code;
        public String id;
        public String imageUrl;
        public String name;
        public String ssoId;
    }
}

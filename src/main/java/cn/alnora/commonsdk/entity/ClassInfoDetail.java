/*
 * Describes a class: identifiers, name, code and grade, student count, teacher and student member
 * lists, a term, an update time and several flags.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;
import java.util.List;

public class ClassInfoDetail {
    public String id;
    public String className;
    public String classCode;
    public String grade;
    public int studentNumber;
    /**
     * Teachers and students share the Member type; either list is null if the JSON omits it.
     */
    public List<Member> teacherList;
    public List<Member> studentList;
    public long updateTime;
    public Term term;
    public boolean hidden;
    public boolean autoJoin;
    public boolean isSelected;
    public boolean isHavePublished;//是否已经发布了任务
    /**
     * Member and Term are Serializable while ClassInfoDetail itself is not.
     */
    public static class Member implements Serializable {
        public String id;
        public String name;
        public String code;
        public String ssoId;
        public String imageUrl;
        public String email ;
        public String phone ;
        public String grade ;
        public long joinTime;
        public int joinType;
        public boolean isSelected;
    }


    public static class Term implements Serializable{
        public String id;
        public String year;
        public String termNo;
    }
}

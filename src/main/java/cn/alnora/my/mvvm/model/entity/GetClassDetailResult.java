/*
 * Describes one class with its flags, code, counts and member lists; both types are Serializable
 * so a detail can be passed in an Intent extra.
 */
package cn.alnora.my.mvvm.model.entity;

import java.io.Serializable;
import java.util.List;

public class GetClassDetailResult implements Serializable {

    public int allowQuit;
    public int allowJoin;
    public String classCode;
    public String className;
    public String grade;
    public String id;
    public long updateTime;
    public int studentNumber;
    public int teacherNumber;
    public List<ClassMemberBean> studentList;
    public List<ClassMemberBean> teacherList;

    public static class ClassMemberBean implements Serializable {

        public String imageUrl;
        public String id;
        public String name;
        public String ssoId;
        public String code;
        public long joinTime;

        @Override
        public String toString() {
            // Concatenation turns a null name into the text "null" instead of throwing.
            return name +"";
        }

    }

}

/*
 * Response of the publishing-teacher call: a list of teachers, each with an id and a name.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

import java.io.Serializable;

public class AssignmentTestTeacherInfo implements Serializable {

    public java.util.List<Teacher> teacherInfoVoList;

    public static class Teacher implements Serializable {

        public long id;
        public String name;

        /**
         * Returns the name alone, so a widget that displays items through toString shows the
         * teacher by name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}

/*
 * Response of the submit-result list call. Its Student entries implement the indexview library's
 * IndexableEntity so the library can index them by name. Equality is defined by uid, so selection
 * state can be tracked per student.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

import me.yokeyword.indexview.IndexableEntity;

public class ChooseStudentDetail {

    public java.util.List<Student> stuExamList;

    public static class Student implements IndexableEntity {

        public int canRedo;
        public String img;
        public String num;
        public String realName;
        public String score;
        public long uid;
        public int status;
        /**
         * isSelected, isHeader and isNew are not touched by equals or hashCode, so changing them
         * never alters an entry's identity.
         */
        public boolean isSelected;
        public String pinyin;
        public boolean isHeader;
        public boolean isNew;

        /**
         * Equality compares uid alone, so two entries for the same student match in sets and list
         * lookups even when their score or flags differ. The exact class check keeps subclasses
         * from counting as equal.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || Student.class != object.getClass()) {
                return false;
            }
            Student student = (Student) object;
            return uid == student.uid;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit uid into an int the same way Long.hashCode does. For example, uid
            // 0x100000002 gives 1 ^ 0x100000002, whose low 32 bits are 3.
            return (int) (uid ^ (uid >>> 32));
        }

        /**
         * The index library reads realName through this getter and can overwrite it through the
         * matching setter. The pinyin it computes is stored in the pinyin field.
         */
        @Override
        public String getFieldIndexBy() {
            return realName;
        }

        @Override
        public void setFieldIndexBy(String fieldIndexBy) {
            realName = fieldIndexBy;
        }

        @Override
        public void setFieldPinyinIndexBy(String pinyin) {
            this.pinyin = pinyin;
        }
    }

}

/*
 * Holds book units, course name and description, and total and selected task counts; nested Task
 * and Tutorial classes carry per-task selection flags.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.util.List;

public class CourseData {

    public static class Task {
        public String taskNo;

        public boolean isSelected;
    }

    public static class Tutorial {
        public List<Task> tasks;

        public String tutorialName;

        public int singleSelectTaskNum;
    }

    public List<BookUnit> bookUnitList;

    public String courseName;

    public String courseDec;

    public int totalTaskNum;

    public int totalSelectTaskNum;

}

/*
 * Serializable tree of a class course's study settings: scalar rules, a required-content list and
 * per-period lists, each pointing at content through ForBean type/value pairs. The nested classes
 * are Serializable too, because serializing the outer object walks into them.
 */
package cn.alnora.commonsdk.entity.jgy;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.io.Serializable;
import java.util.List;

/**
 * 班级课程的学习模式设置：通过率、计分方式、学习顺序、必学内容和按单元的学习时间。
 */
public class StudyModeSettingBean implements Serializable {
    public String courseId;
    public String classCourseId;
    public int passRate;
    public int statisticsType;
    public int learnSeq;
    public int totalTaskNum;
    public int totalSelectTaskNum;
    /**
     * required and semester, with passRate, statisticsType and learnSeq, are what
     * StudyModeSettingRequestBean takes over. courseId, classCourseId, the task counts and
     * bookUnitList stay out.
     */
    public RequiredBean required;
    public List<SemesterBean> semester;
    public List<BookUnit> bookUnitList;

    /**
     * 必学内容。
     */
    public static class RequiredBean implements Serializable {
        public List<ForBean> fors;
    }

    /**
     * 一个学习时间段 value = {开始, 结束}，适用于 fors 中的内容。
     */
    public static class SemesterBean implements Serializable {
        public long[] value;
        public List<ForBean> fors;
    }

    /**
     * 一类内容（type 为 unit / node / task）及其地址。
     */
    public static class ForBean implements Serializable {
        public String type;
        public List<String> value;
    }
}

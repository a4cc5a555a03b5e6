/*
 * Plain data holder for one course: identity, text, background image, study count, numeric tags
 * and its book units.
 */
package cn.alnora.training.mvvm.model.entity;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.util.List;

public class CourseDetail {
    public String id;
    public String title;

    public String description;

    public String bgImg;
    public long studyNum;
    public List<Integer> tagList;
    //任务介绍
    public String taskList;

    //教材单元列表
    public List<BookUnit> bookUnitList;

}

/*
 * Response for self-directed practice, listing exercise cards; each card carries display text, an
 * image URL, counts, a duration, integer tags and related book units.
 */
package cn.alnora.learning.student.entity;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.util.List;

/**
 * 自主学习
 * 练习
 * 返回的集合类
 *
 */

public class GetMyselfLearningExciseResult {

   public List<ExciseCardBean> exciseCardList;

    public static class ExciseCardBean {

        public String title;
        public String id;
        public String description;
        public long duration;
        public int studyNum;
        public String imgUrl;
        /**
         * taskList is kept as a raw string and is not parsed anywhere in this class.
         */
        public String taskList;
        public String courseWareId;
        public int publishNum;
        /**
         * Tags are plain integer codes, and nothing here maps them to labels.
         */
        public List<Integer> tagList;
        public List<BookUnit> bookUnits;
    }
}

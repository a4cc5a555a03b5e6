/*
 * Models a card group: its name, image and id plus a list of cards, each carrying a duration, a
 * user count, tasks with scores and types, and tags.
 */
package cn.alnora.course.entity;

import java.util.List;

public class GetCardsResult {

    public String name;
    public String imgUrl;
    /**
     * Ids here are int, not String.
     */
    public int id;
    public List<CardBean> cardList;

    public static class CardBean {
        public int duration;
        public String title;
        public String description;
        public int id;
        public int userNum;
        public List<TaskBean> taskList;
        public List<TagBean> tagList;
        public static class TaskBean {
            public int score;
            public String name;
            public int type;
            public int id;
        }

        public static class TagBean {
            public String name;
            public int id;
        }
    }
}

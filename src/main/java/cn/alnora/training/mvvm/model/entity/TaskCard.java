/*
 * Serializable task card carrying display text, tags, book units, counts and a selection flag. Two
 * cards are equal when their ids match, so lists and sets treat cards with the same id as one
 * card.
 */
package cn.alnora.training.mvvm.model.entity;

import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.book.BookUnit;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class TaskCard implements Serializable {
    public String id;
    public String name;
    public String title;
    public String pinyin;
    public List<Integer> tagList;
    public List<Tag> visibleTagList;
    public String imgUrl;
    public String courseWareId;
    public long duration;
    public int planType;
    public int publishedNum;

    public BookUnit bookUnit;


    public boolean selected;
    public String bigTitle;
    public String subTitle;
    //使用人数
    public long userNum;
    //任务卡布置次数
    public int cardNum;

    //任务卡可布置列表
    public List<BookUnit> bookUnits;

    public long studyNum;   //课件练习人数


    //卡组 id
    public String cardGroupId;
    public String courseId;

    public int position;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // This is an exact class match rather than instanceof, so a subclass instance never equals
        // a TaskCard.
        if (obj == null || TaskCard.class != obj.getClass()) {
            return false;
        }
        TaskCard card = (TaskCard) obj;
        return this.id.equals(card.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, which keeps it consistent with equals.
        return Objects.hash(id);
    }

}

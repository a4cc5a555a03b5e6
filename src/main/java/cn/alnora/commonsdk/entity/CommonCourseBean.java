/*
 * Serializable course summary for listing: identity, image, description, progress, publish and
 * study counts, units, assignment flags, and operations cards and tags.
 */
package cn.alnora.commonsdk.entity;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class CommonCourseBean implements Serializable {
    public String id;
    public String imgUrl;
    public String name;
    public String description;
    public String menuProgress;
    public long pushlishTime;
    public int publishedNum;
    public int studyNum;
    public List<BookUnit> bookUnitList;
    public String assignmentId;
    /**
     * courseAssignment and isCourseAssignment are separate fields, and Gson fills each from its
     * own JSON key.
     */
    public boolean courseAssignment;
    public float finishedPercent;
    public int totalTaskNum;
    public int totalSelectTaskNum;
    public boolean isCourseAssignment;//是不是讲次
    public boolean isJoinStudy;
    public String structureJson;
    /**
     * A Set, so a card repeated in the input is kept once.
     */
    public Set<String> cardList;//运营计划
    public List<Integer> tagList;//运营标签
    public int classPeriod;
}

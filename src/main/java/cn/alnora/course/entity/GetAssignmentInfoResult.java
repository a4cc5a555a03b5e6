/*
 * Holds the fields of an assignment or course detail response: assignmentDetail and courseDetail
 * share one shape, alongside the course resource, an exercise plan, a systemDate timestamp and
 * self-study state. It has no logic of its own.
 */
package cn.alnora.course.entity;

import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookUnit;

import java.util.List;
import java.util.Set;

public class GetAssignmentInfoResult {

    public AssignmentDetailBean assignmentDetail;
    public AssignmentDetailBean courseDetail;
    public CommonCourseBean resource;
    public TrainBean excisePlan;
    public long systemDate;
    public boolean joinStudy = false;// false：未加入自学计划，true：已加入。
    public float finishedPercent;//计划学习百分比
    public boolean isCardGroup ;// 是否为卡组
    public static class AssignmentDetailBean {

        public String className;
        public String id;
        public String name;// 课程和作业名称
        public long createTime;
        public long startTime;
        public long endTime;
        public String type;
        public String publisherName;
        /**
         * Because this is a Set, duplicate card ids in the response collapse to one, and the Set
         * interface does not guarantee their order.
         */
        public Set<String> cardList;
    }

    public static class TrainBean {

        public String id;
        public long duration;
        public int studyNum;
        public String courseWareId;
        public String name;
        public String excisePlanJson;
        public String coursewareDesc;
        public String bgImg;
        public List<Integer> tagList;
        public List<BookUnit> bookUnits;
    }
}

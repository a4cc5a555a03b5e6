/*
 * Holds an assignment's duration and grade statistics, two rank lists and the liked-student set,
 * which convert() copies into the grade ranking. Grades are boxed Double, so unset ones are null,
 * unlike the int durations, which default to 0.
 */
package cn.alnora.course.entity;

import java.util.List;
import java.util.Set;

public class GetAssignmentStatusResult {
    public int studentAssignmentStatus;
    public int cardFinishedNum;
    public int cardUnFinishedNum;
    public int averageDuration;
    public int maxDuration;
    public int myDuration;
    public int minDuration;
    public Double averageGrade;
    public Double maxGrade;
    public Double myGrade;
    public Double minGrade;
    public Double defeatPercent;
    public List<RankBean> durationRankList;
    public List<RankBean> gradeRankList;
    public Set<String> myLikeStudentList;//已点赞的学生

    /**
     * Flags by ssoId: a set {"s1"} marks "s1" true and "s2" false. durationRankList is never
     * touched, and a null or empty set or grade list changes nothing.
     */
    public void convert(){
        if (myLikeStudentList !=null && myLikeStudentList.size() > 0
                && gradeRankList !=null && gradeRankList.size() >0){
            for (RankBean bean: gradeRankList){
                bean.isLike = myLikeStudentList.contains(bean.studentInfo.ssoId);
            }
        }
    }


    public static class RankBean {
        public String id;
        public int rank;
        public StudentBean studentInfo;
        public long duration;
        public int likeNum;
        public Double score;
        public boolean isLike;
    }

    // 学生
    public static class StudentBean {
        public String id;
        public String name;
        public String nickName;
        public String code;
        public String ssoId;
        public String imageUrl;
    }
}

/*
 * Holds one card's score ranking, and convert() flags which ranked entries belong to the
 * liked-student set, including the current student's own entry. The nested types are Serializable
 * because serializing this object also writes them.
 */
package cn.alnora.course.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class CardRankResult implements Serializable {

    public String assignmentId;
    public List<ScoreRankBean> scoreRank;
    public String cardId;
    public Double averageScore;
    public int finishNum = 0;
    public ScoreRankBean studentScoreVo;
    public boolean isFinish;
    public String courseId;
    public long studentDuration;
    public Set<String> myLikeStudentList;//已点赞的学生

    /**
     * Matches by ssoId: a set {"s1"} marks an entry with ssoId "s1" true and one with "s2" false.
     * If the set or scoreRank is null or empty, no flag changes, not even the one on
     * studentScoreVo.
     */
    public void convert() {
        if (myLikeStudentList != null && myLikeStudentList.size() > 0
                && scoreRank != null && scoreRank.size() > 0) {
            for (ScoreRankBean bean : scoreRank) {
                bean.isLike = myLikeStudentList.contains(bean.studentInfo.ssoId);
            }
            if (studentScoreVo != null) {
                studentScoreVo.isLike = myLikeStudentList.contains(studentScoreVo.studentInfo.ssoId);
            }
        }
    }

    public static class ScoreRankBean implements Serializable {
        public int rank;
        public Double score;
        public StudentBean studentInfo;
        public int likeNum;
        public boolean isLike;
    }

    public static class StudentBean implements Serializable {
        public String id;
        public String name;
        public String ssoId;
        public String imageUrl;
    }
}

/*
 * Counts of students in four score bands, plus a list of low-scoring students whose score is boxed
 * and may be null.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import cn.alnora.commonsdk.entity.ClassInfoDetail;

import java.util.List;

public class ScoreSpreadDeatil {
    public int higherThan90Num;//大于90分人数
    public int between80And90Num;//80到90分人数
    public int between60And80Num;//60到80分人数
    public int lowerThan60Num;//低于60分人数

    public List<StudentScoreInfo> lowestStudentList;

    public static class StudentScoreInfo {
        public ClassInfoDetail.Member studentInfo;
        public Double score;//分数
    }

}

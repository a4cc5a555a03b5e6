/*
 * Term start, end and id, a status flag, current indexes and a list of ClassYearTerm.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class TermResultStatus {
     //学期开始时间
    public long startTime;
    //学期结束时间
    public long endTime;
    //学期id
    public String id;
    //老师是否已设置年份学期，true表示不能再设置

    public boolean status;

    //当前年学期索引
    public int currentYearIndex;
    //当前学期索引
    public int currentTermIndex;
    public List<ClassYearTerm> classYearTermList;
}

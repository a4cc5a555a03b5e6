/*
 * Query fields: operationType and both times are boxed and may stay null, while page and pageSize
 * default to 0.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class GetClassDailyParams {
    public String classId;

    public Integer operationType;

    public Long startTime;

    public Long endTime;

    public int page;

    public int pageSize;
}

/*
 * Wraps a list of DailyInfo entries.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.List;

public class GetClassDailyResult {

    public List<DailyInfo> logList;
}

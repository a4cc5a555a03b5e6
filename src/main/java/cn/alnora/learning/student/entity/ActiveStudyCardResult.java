/*
 * Holds a study-card expiry time and a list of activation log entries, each with date, code and
 * days added.
 */
package cn.alnora.learning.student.entity;

import java.util.List;

public class ActiveStudyCardResult {

    public long expireTime;
    public List<ActiveLogListBean> activeLogList;

    public static class ActiveLogListBean {

        public String activeDate;
        public String activeCode;
        public int addActiveDays;
    }
}

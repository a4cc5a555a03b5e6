/*
 * Study-card history with expiry and current timestamps, plus activation entries that each have a
 * numeric date, a code, days added and a permission flag.
 */
package cn.alnora.learning.student.entity;

import java.util.List;

public class GetStudyCardHistoryResult {


    public long expireTime;
    public long currentTime;
    public List<ActiveLogListBean> activeLogList;

    public static class ActiveLogListBean {

        public long activeDate;
        public String activeCode;
        public int addActiveDays;
        public boolean hasPermission;
    }
}

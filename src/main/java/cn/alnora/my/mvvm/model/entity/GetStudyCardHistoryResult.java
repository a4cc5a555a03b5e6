/*
 * Holds study-card expiry and current times, plus a log of activation codes and the days each
 * added.
 */
package cn.alnora.my.mvvm.model.entity;

import java.util.List;

public class GetStudyCardHistoryResult {

    public long expireTime;
    public long currentTime;
    public List<ActiveLogListBean> activeLogList;

    public static class ActiveLogListBean {

        public String activeCode;
        public long activeDate;
        public int addActiveDays;
    }
}

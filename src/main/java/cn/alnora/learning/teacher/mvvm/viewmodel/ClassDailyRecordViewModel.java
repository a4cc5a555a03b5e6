/*
 * Fetches a page of class operation logs and marks each entry for display grouped by day. group
 * sets currentDate on the first entry of each day, and sets topRadius and bottomRadius on the
 * first and last entries of a day. On load-more, the previous page's last entry is passed in, so a
 * day that spans two pages continues as one group. The marked list then goes to showList for the
 * given mode.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.mvvm.model.entity.DailyInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.GetClassDailyParams;
import cn.alnora.learning.teacher.mvvm.model.entity.GetClassDailyResult;
import cn.alnora.learning.teacher.repository.ClassOperationLogRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级日志：按天分组，每天第一条带日期标题，组首、组尾分别带上、下圆角。
 */
public class ClassDailyRecordViewModel extends BaseListLoadViewModel<List<DailyInfo>, ClassOperationLogRepository> {
    private static final String DATE_PATTERN = "yyyy.MM.dd";

    public ClassDailyRecordViewModel(Application application) {
        super(application);
        model = new ClassOperationLogRepository(application);
    }

    /**
     * @param last 加载更多时上一页的最后一条，同一天的记录接着它分组
     */
    public void loadDailyRecords(GetClassDailyParams params, int mode, DailyInfo last) {
        // Pass null for last on a first load or refresh, so the first entry always starts a new
        // day.
        model.getClassOperationLogs(params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetClassDailyResult>(disposables) {
                    @Override
                    protected void onSuccess(GetClassDailyResult result, int code) {
                        // A missing result or log list becomes an empty list, so group and
                        // showList never see null.
                        List<DailyInfo> list = result == null || result.logList == null ? new ArrayList<>() : result.logList;
                        group(list, last);
                        showList(list, list, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    private void group(List<DailyInfo> list, DailyInfo last) {
        // Compared against the first entry on this page, so a continuing day gets no second date
        // title.
        String lastDate = last == null ? null : DateUtils.format(last.createTime, DATE_PATTERN);
        for (int i = 0; i < list.size(); i++) {
            DailyInfo info = list.get(i);
            String date = DateUtils.format(info.createTime, DATE_PATTERN);
            boolean first = !TextUtils.equals(date, lastDate);
            info.currentDate = first ? date : null;
            info.topRadius = first;
            // When the page begins on the same day as the previous page's last entry, that entry
            // loses its bottom rounding because the day continues here. The already-shown item is
            // changed in place.
            if (!first && i == 0 && last != null) {
                last.bottomRadius = false;
            }
            // The last entry on a page has no next date, so it always gets bottom rounding. Dates
            // A, A, B give bottomRadius false, true, true and topRadius true, false, true.
            String nextDate = i + 1 < list.size() ? DateUtils.format(list.get(i + 1).createTime, DATE_PATTERN) : null;
            info.bottomRadius = !TextUtils.equals(date, nextDate);
            lastDate = date;
        }
    }
}

/*
 * Binds one activation-log entry into a card-code row. The row shows the code, the date it was
 * added and the number of days it added, each prefixed by a localized label from the app context's
 * resources.
 */
package cn.alnora.learning.student.study.adapter;

import android.content.res.Resources;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.GetStudyCardHistoryResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 激活日志actionItem
 */
public class ActiveLogItem extends BaseItemBinder<GetStudyCardHistoryResult.ActiveLogListBean> {
    @Override
    public int getLayoutId() {
        return R.layout.leas_item_card_code;
    }

    @Override
    public void bindView(ViewHolder holder, GetStudyCardHistoryResult.ActiveLogListBean data, int position, int dataCount) {
        Resources resources = AppContextHolder.getContext().getResources();
        holder.setText(R.id.tv_code, resources.getString(R.string.comm_safe_check_code) + data.activeCode);
        // activeDate is read as epoch milliseconds and formatted as year-month-day in the device's
        // default time zone, with a new formatter built on each bind.
        holder.setText(R.id.tv_time, resources.getString(R.string.comm_add_time) + new SimpleDateFormat("yyyy-MM-dd").format(new Date(data.activeDate)));
        holder.setText(R.id.tv_day, resources.getString(R.string.comm_add) + data.addActiveDays + resources.getString(R.string.comm_day));
    }
}

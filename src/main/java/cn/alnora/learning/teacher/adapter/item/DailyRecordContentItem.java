/*
 * Binds one daily record row: the title text shows currentDate and is hidden when that is null or
 * empty, message fills the content text, and createTime goes through DateUtils.formatTime. The
 * row's background depends on where the row sits in the list.
 */
package cn.alnora.learning.teacher.adapter.item;

import android.text.TextUtils;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.DailyInfo;

public class DailyRecordContentItem extends ItemDelegate<DailyInfo> {

    @Override
    public int getLayoutId() {
        return R.layout.leat_item_daily_record_content;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, DailyInfo item, int position, int itemCount) {
        holder.setVisible(R.id.tv_daily_record_title,!TextUtils.isEmpty(item.currentDate));
        holder.setText(R.id.tv_daily_record_title, item.currentDate);
        holder.setText(R.id.tv_record_content, item.message);
        holder.setText(R.id.tv_record_time, DateUtils.formatTime(item.createTime,""));

        // The checks run in order, so with itemCount 1 the single row gets the top drawable; with
        // itemCount 3, position 2 gets the bottom drawable and position 1 gets white.
        if(position == 0) {
            holder.setBackgroundRes(R.id.ll_daily_content,R.drawable.leat_bg_total_classes_top);
        } else if(position == itemCount-1) {
            holder.setBackgroundRes(R.id.ll_daily_content,R.drawable.leat_bg_total_classes_bottom);
        } else {
            holder.setBackgroundRes(R.id.ll_daily_content,R.color.base_white);
        }
    }
}

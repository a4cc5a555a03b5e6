/*
 * Puts a plain string into the title text view of the daily record title layout, which
 * YearIndexTitleItem also inflates for its year headers.
 */
package cn.alnora.learning.teacher.adapter.item;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.learning.teacher.R;

public class DailyRecordTitleItem extends ItemDelegate<String> {

    @Override
    public int getLayoutId() {
        return R.layout.leat_item_daily_record_title;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, String item, int position,int itemCount) {
        holder.setText(R.id.tv_daily_record_title, item);
    }
}

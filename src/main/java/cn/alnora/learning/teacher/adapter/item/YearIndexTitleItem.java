/*
 * Reuses the daily record title layout as a year header. It formats the Integer item into the
 * leat_year_index string, read from the Context given at construction.
 */
package cn.alnora.learning.teacher.adapter.item;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.learning.teacher.R;

public class YearIndexTitleItem extends ItemDelegate<Integer> {
    private Context context;

    public YearIndexTitleItem(Context mContext) {
        this.context = mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.leat_item_daily_record_title;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Integer item, int position, int itemCount) {
        holder.setText(R.id.tv_daily_record_title, String.format(context.getString(R.string.leat_year_index), item));
    }
}

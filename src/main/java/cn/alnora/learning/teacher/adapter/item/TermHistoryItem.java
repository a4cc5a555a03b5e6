/*
 * Binds one past-term row using string resources from the Context passed to the constructor. The
 * term name is formatted from year and termNo, and the start and end times are run through
 * DateUtils.formatTime and placed into their own templates. As with the daily record rows, the
 * container gets the top drawable at position 0, the bottom drawable at the last position and
 * white everywhere else.
 */
package cn.alnora.learning.teacher.adapter.item;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;

public class TermHistoryItem extends ItemDelegate<CurrentTermInfo.Term> {
    private Context context;

    public TermHistoryItem(Context mContext) {
        this.context = mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.leat_item_term_history_content;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, CurrentTermInfo.Term item, int position, int itemCount) {
        // String.format fills placeholders by position, so the resource must take year first and
        // then termNo.
        holder.setText(R.id.tv_term_name, String.format(context.getString(R.string.leat_term_year_index), item.year, item.termNo));
        holder.setText(R.id.tv_start_time, String.format(context.getString(R.string.leat_course_start_time_whole), DateUtils.formatTime(item.startTime, "")));
        holder.setText(R.id.tv_end_time, String.format(context.getString(R.string.leat_course_end_time_whole), DateUtils.formatTime(item.endTime, "")));

        if(position == 0) {
            holder.setBackgroundRes(R.id.ll_term_history,R.drawable.leat_bg_total_classes_top);
        } else if(position == itemCount-1) {
            holder.setBackgroundRes(R.id.ll_term_history,R.drawable.leat_bg_total_classes_bottom);
        } else {
            holder.setBackgroundRes(R.id.ll_term_history,R.color.base_white);
        }
    }
}

/*
 * Binds TeacherHistoryClassItemBean rows into the history layout: class name, a term range built
 * from the start and end timestamps in milliseconds, and the archive time. A text-appearance span
 * applies the white text style to part of the term label.
 */
package cn.alnora.learning.teacher.mvvm.view.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.jgy.TeacherHistoryClassItemBean;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;

import java.util.Date;
import java.util.List;

public class HistoryClassAdapter extends CommonAdapter<TeacherHistoryClassItemBean> {
    private Context context;

    public HistoryClassAdapter(Context context, List<TeacherHistoryClassItemBean> list) {
        super(context, R.layout.leat_item_history_classes, list);
        this.context = context;
    }


    @Override
    protected void convert(ViewHolder holder, TeacherHistoryClassItemBean data, int position) {
        //时间设置文字颜色
        SpannableString ss = new SpannableString("学学期期: "
                + DateUtils.format(new Date(data.startTime), "yyyy.MM.dd")
                + "-"
                + DateUtils.format(new Date(data.endTime), "yyyy.MM.dd")
        );
        // The span covers the second and third characters of the label (end index exclusive);
        // inclusive-exclusive means text inserted at the span's start would take on the style.
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.leat_style_white_text), 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The archive time adds hours and minutes, unlike the day-only term range.
        holder.setText(R.id.tv_class_name, data.className)
                .setText(R.id.tv_time, ss)
                .setText(R.id.tv_archive_time, "归档时间: " +
                        DateUtils.format(new Date(data.archiveTime), "yyyy.MM.dd HH:mm"));
    }
}

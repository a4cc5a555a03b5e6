/*
 * Renders a group header for a student assignment list. It styles the name with spans, shows the
 * task count with a localized suffix and gives the first header a rounded top so it opens the
 * white card. Unlike the activity header, it matches only one localized label.
 */
package cn.alnora.learning.student.study.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.AssignmentTitleBean;

/**
 * 学生作业标题actionItem
 */
public class TaskTitleItem extends BaseItemBinder<AssignmentTitleBean> {

    @Override
    public int getLayoutId() {
        return R.layout.leas_item_student_task_title;
    }

    @Override
    public void bindView(ViewHolder holder, AssignmentTitleBean data, int position, int dataCount) {

        Resources resources = AppContextHolder.getContext().getResources();

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        SpannableString spannableString=null;
        // A null or empty name gives an empty span string, so setText still replaces old text on a
        // recycled row.
        if (TextUtils.isEmpty(data.name)){
            spannableString = new SpannableString("");
        }else if (resources.getString(R.string.comm_must_top).equals(data.name)){
            spannableString = new SpannableString(data.name);
            // A name equal to this label is bolded on its first two characters only, and setSpan
            // throws if the label is shorter than two characters.
            spannableString.setSpan(styleSpan, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }else {
            spannableString = new SpannableString(data.name);
            // Enlarges to 17dp and bolds all but the last 5 characters. For example, an
            // 8-character name styles characters 0 to 2. A name of 5 characters or fewer is left unstyled.
            int styledEnd = Math.max(0, data.name.length() - 5);
            spannableString.setSpan(new AbsoluteSizeSpan(UiUtils.dpToPx(17)), 0, styledEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(styleSpan, 0, styledEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        TextView typeTextView = (TextView) holder.getView(R.id.tv_task_type);
        typeTextView.setText(spannableString);
        // The divider above the header is hidden only on the first row.
        holder.setText(R.id.tv_task_number, data.total + resources.getString(R.string.comm_task_num_tip))
                .setVisible(R.id.v_line_top,position !=0);


        ConstraintLayout layout = (ConstraintLayout) holder.getView(R.id.layout);
        // Only position 0 gets 20dp of top padding and the rounded-top drawable. Other rows are
        // reset to zero padding and white because views are recycled.
        layout.setPadding(0, position==0 ? UiUtils.dpToPx(20): 0, 0, 0);
        if (position==0){
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_top_11);
        }else {
            layout.setBackgroundColor(Color.WHITE);
        }
    }
}

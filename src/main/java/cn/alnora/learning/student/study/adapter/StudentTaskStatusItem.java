/*
 * Binds one assignment row that reflects its completion. A finished task gets the finished state
 * icon, greyed text and strike-through. An unfinished one shows the comm_icon_task_delete image
 * only once its end time is earlier than referenceTime. The mode picks whether the date line shows
 * the creation time with a publish label or the end time with a deadline label, and the last row
 * closes the card with a rounded bottom.
 */
package cn.alnora.learning.student.study.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.AssignmentBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentTaskStatusItem extends BaseItemBinder<AssignmentBean> {


    public long referenceTime;
    private int mode;
    public StudentTaskStatusItem(long referenceTime, int mode) {
        this.referenceTime = referenceTime;
        this.mode = mode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.leas_item_student_task;
    }

    @Override
    public void bindView(ViewHolder holder, AssignmentBean data, int position, int dataCount) {
        Resources res = AppContextHolder.getContext().getResources();
        // The time view is hidden whenever endTime is not positive, even in mode 2, where the text
        // would show createTime.
        holder.setText(R.id.tv_task_name, data.name).
                setVisible(R.id.tv_task_time, data.endTime > 0).
                setVisible(R.id.v_line, position != dataCount - 1);

        if (mode == 2){
            // Both times are read as epoch milliseconds and formatted to the day. For example,
            // mode 2 shows the creation date followed by the publish label.
            holder.setText(R.id.tv_task_time, new SimpleDateFormat("yyyy.MM.dd").format(new Date(data.createTime))+res.getString(R.string.comm_publish));
        }else {
          holder.setText(R.id.tv_task_time, new SimpleDateFormat("yyyy.MM.dd").format(new Date(data.endTime)) + res.getString(R.string.comm_deadline));
       }
        // 任务状态图标

        TextView tvNameTask1 = (TextView) holder.getView(R.id.tv_task_name);
        TextView tvTimeTask1 = (TextView) holder.getView(R.id.tv_task_time);
        // Types 2 and 5, type 4, and types 3 and 6 form three icon groups. Any other type keeps
        // this default, which is the unfinished form even for a finished task.
        int icon = R.drawable.comm_icon_task_type1;

        if (data.status==1){
            if (data.type == 2|| data.type == 5){
                icon = R.drawable.comm_icon_task_type1_finish;
            }else if (data.type == 4){
                icon = R.drawable.comm_icon_task_type2_finish;
            }else if (data.type == 3 || data.type == 6) {
                icon = R.drawable.comm_icon_task_type3_finish;
            }
            holder.setVisible(R.id.iv_task_state,true)
                    .setImageResource(R.id.iv_task_state,R.drawable.comm_icon_task_finish)
                    .setImageResource(R.id.iv_task_type,icon)
                    .setTextColor(R.id.tv_task_name, AppContextHolder.getContext().getResources().getColor(R.color.base_bg_disable))
                    .setTextColor(R.id.tv_task_time, AppContextHolder.getContext().getResources().getColor(R.color.base_bg_disable));
            // Strike-through is ORed into the existing paint flags here and masked out in the
            // other branch. A row reused for a task of the other status therefore does not keep
            // the line.
            tvNameTask1.setPaintFlags(tvNameTask1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvTimeTask1.setPaintFlags(tvTimeTask1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else {

            if (data.type == 2|| data.type == 5){
                icon = R.drawable.comm_icon_task_type1;
            }else if (data.type == 4){
                icon = R.drawable.comm_icon_task_type2;
            }else if (data.type == 3 || data.type == 6) {
                icon = R.drawable.comm_icon_task_type3;
            }
            // The state view shows only for an unfinished task whose endTime is earlier than
            // referenceTime. For example, with referenceTime 1000, an endTime of 999 shows it and
            // 1000 does not.
            holder.setVisible(R.id.iv_task_state,data.endTime < referenceTime)
                    .setImageResource(R.id.iv_task_state,R.drawable.comm_icon_task_delete)
                    .setImageResource(R.id.iv_task_type,icon)
                    .setTextColor(R.id.tv_task_name, AppContextHolder.getContext().getResources().getColor(R.color.comm_setting_title_text_color))
                    .setTextColor(R.id.tv_task_time, AppContextHolder.getContext().getResources().getColor(R.color.base_empty_data_text_tip));
            tvNameTask1.setPaintFlags(tvNameTask1.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            tvTimeTask1.setPaintFlags(tvTimeTask1.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

        }


        ConstraintLayout layout = (ConstraintLayout) holder.getView(R.id.layout);
        // Uses the same last-row rule as the divider: only position dataCount minus one gets 10dp
        // of bottom padding and the rounded-bottom drawable.
        layout.setPadding(0, 0, 0, position==dataCount - 1 ? UiUtils.dpToPx(10): 0);
        if (position==dataCount - 1){
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
        }else {
            layout.setBackgroundColor(Color.WHITE);
        }
    }
}

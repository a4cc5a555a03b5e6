/*
 * Binds one pending-task row: the task name, its end time, an icon picked by task type and fixed
 * text colors. It then shapes the row so the last item closes the white card with a rounded
 * bottom. Both branches of the status test apply the same icon mapping and colors.
 */
package cn.alnora.learning.student.study.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.AssignmentBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 待做任务actionItem
 */
public class StudentTaskItem extends BaseItemBinder<AssignmentBean> {


    public long referenceTime;
    private int mode;
    public StudentTaskItem(long referenceTime, int mode) {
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
        // 任务名
        TextView tvNameTask = (TextView) holder.getView(R.id.tv_task_name);
        // 时间
        TextView tvTimeTask = (TextView) holder.getView(R.id.tv_task_time);
        // The divider under the row is hidden only when position equals dataCount minus one.
        holder.setText(R.id.tv_task_name, data.name)
                .setVisible(R.id.v_line, position != dataCount - 1);

        // An endTime of zero or less hides the time view but keeps its space, because INVISIBLE is
        // used rather than GONE.
        if (data.endTime > 0){
            tvTimeTask.setVisibility(View.VISIBLE);
        }else {
            tvTimeTask.setVisibility(View.INVISIBLE);
        }

        // endTime is read as epoch milliseconds and formatted to the minute in the default time
        // zone, followed by a literal end suffix.
        holder.setText(R.id.tv_task_time, new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(data.endTime)) + " 结束");
       // 任务状态图标

        if (data.status == 1){
            // Types 21 to 24 each map to their own icon. Any other type keeps the type-21 icon.
            int icon = R.drawable.icon_class_21;
            if (data.type == 21){
                icon = R.drawable.icon_class_21;
            }else if (data.type == 22){
                icon = R.drawable.icon_class_22;
            }else if (data.type == 23){
                icon = R.drawable.icon_class_23;
            }else if (data.type == 24) {
                icon = R.drawable.icon_class_24;
            }
            // The state icon is hidden and both colors are set on every bind, so a row reused from
            // another binder on this layout does not keep its colors.
            holder.setVisible(R.id.iv_task_state,false)
                        .setImageResource(R.id.iv_task_type,icon)
                        .setTextColor(R.id.tv_task_name, AppContextHolder.getContext().getResources().getColor(R.color.comm_setting_title_text_color))
                        .setTextColor(R.id.tv_task_time, AppContextHolder.getContext().getResources().getColor(R.color.base_empty_data_text_tip));
        }else {
            int icon = R.drawable.icon_class_21;
            if (data.type == 21){
                icon = R.drawable.icon_class_21;
            }else if (data.type == 22){
                icon = R.drawable.icon_class_22;
            }else if (data.type == 23){
                icon = R.drawable.icon_class_23;
            }else if (data.type == 24) {
                icon = R.drawable.icon_class_24;
            }
            holder.setVisible(R.id.iv_task_state,false)
                        .setImageResource(R.id.iv_task_type,icon)
                        .setTextColor(R.id.tv_task_name, AppContextHolder.getContext().getResources().getColor(R.color.comm_setting_title_text_color))
                        .setTextColor(R.id.tv_task_time, AppContextHolder.getContext().getResources().getColor(R.color.base_empty_data_text_tip));
        }


        ConstraintLayout layout = (ConstraintLayout) holder.getView(R.id.layout);
        // Only the last row gets 10dp of bottom padding and the rounded-bottom drawable. Others
        // are reset to zero and white because views are recycled. For example, with dataCount 3
        // only position 2 counts as last.
        layout.setPadding(0, 0, 0, position==dataCount - 1 ? UiUtils.dpToPx(10): 0);
        if (position==dataCount - 1){
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
        }else {
            layout.setBackgroundColor(Color.WHITE);
        }
    }

}

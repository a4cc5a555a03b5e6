/*
 * Binds one scored group row in a report, in one of three display modes chosen by the constructor
 * flags, with the teacher flag checked first. It marks required and completed groups. When a
 * completed group has a score, the row becomes clickable and routes the current foreground
 * activity to an answer-analysis web view.
 */
package cn.alnora.learning.student.study.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.student.R;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

public class GroupScoreItem extends BaseItemBinder<BookSection.Group> {
    boolean isTeacherView;
    boolean isStudentView;

    public GroupScoreItem(boolean isTeacherView, boolean isStudentView) {
        this.isTeacherView = isTeacherView;
        this.isStudentView = isStudentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.leas_item_report_score_new;
    }

    @Override
    public void bindView(ViewHolder holder, BookSection.Group data, int position, int dataCount) {
        Resources res = AppContextHolder.getContext().getResources();
        // Teacher and student modes both show 0 for an unfinished group and hide the score unless
        // scoreSum is positive. The teacher mode also greys the name of unfinished groups.
        // scoreSum is unboxed here, so it must not be null.
        if (isTeacherView) {
            holder.setText(R.id.tv_name, data.name)
                    .setTextColor(R.id.tv_name, res.getColor(data.isComplate ? R.color.base_text_h1_black : R.color.base_text_h3_black))
                    .setText(R.id.tv_score, data.isComplate ? StringUtils.formatDecimalValue(data.score) : "0")
                    .setVisible(R.id.tv_score, data.scoreSum.doubleValue() > 0.0);
        } else if (isStudentView) {
            holder.setText(R.id.tv_name, data.name)
                    .setText(R.id.tv_score, data.isComplate ? StringUtils.formatDecimalValue(data.score) : "0")
                    .setVisible(R.id.tv_score, data.scoreSum.doubleValue() > 0.0);
        } else {
            // With neither flag set, any non-null score is shown whatever the completion state.
            holder.setText(R.id.tv_name, data.name)
                    .setVisible(R.id.tv_score, (data.score != null))
                    .setText(R.id.tv_score, StringUtils.formatDecimalValue(data.score));
        }
        holder.setVisible(R.id.iv_required, data.required == 1);
        holder.setBackgroundRes(R.id.view_task_status, data.isComplate?R.drawable.leas_bg_circle_blue:R.drawable.leas_btn_purple_radius);
        View arrow = holder.getView(R.id.iv_right_next);
        View root = holder.getView(R.id.cl_container);
        // Both branches set the enabled state and the arrow because the holder may come from a row
        // in the other state. Disabling the root also stops a click listener left over from that
        // row from firing.
        if (data.isComplate&&data.score!=null){
            root.setEnabled(true);
            arrow.setVisibility(View.VISIBLE);
            root.setOnClickListener(v -> {
                Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
                // A click does nothing when no activity is tracked, since routing starts from that
                // activity.
                if (currentActivity == null) return;
                AnswerAnalysisIntent intent = new AnswerAnalysisIntent();
                intent.taskId = data.groupId;
                intent.taskName = data.name;
                intent.taskRole = data.type;
                intent.taskUrl = data.joinUrl;
                Router.with(currentActivity)
                        .host("leat")
                        .path("answer_analysis_web_view")
                        .putSerializable("extra_data_1", intent)
                        .forward();
            });
        }else {
            arrow.setVisibility(View.INVISIBLE);
            root.setEnabled(false);
        }
    }
}

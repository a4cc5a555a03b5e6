/*
 * Binds each homework Exercises item to a list row and routes taps. convert fills the titles,
 * group header, start or submission time, deadline, type label and score. The whole row and its
 * detail button share the same routing, which depends on status: 1 or 2 goes to openCheckAnswer,
 * and anything else goes to openExerciseDetail. Opening an exercise goes through the instance view
 * model, while reports open through a static view-model method; access to answers is gated against
 * the server time from AppConfigManager.
 */
package cn.alnora.test.student.mvvm.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.test.student.R;
import cn.alnora.test.student.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.student.mvvm.viewmodel.AssignmentTestListViewModel;

import java.util.Date;
import java.util.List;

/**
 * Description : 作业测试列表adapter
 */

public class AssignmentTestListAdapter extends CommonAdapter<AssignmentTestInfo.Exercises> {

    private static final String TAG = "AssignmentTestListAdapter";

    /**
     * Used only to open an exercise; reports are opened through a static call instead.
     */
    private AssignmentTestListViewModel viewModel;

    // 一天的毫秒数
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public AssignmentTestListAdapter(Context context, int layoutId, AssignmentTestListViewModel viewModel, List<AssignmentTestInfo.Exercises> datas) {
        super(context, layoutId, datas);
        this.viewModel = viewModel;
    }

    @Override
    protected void convert(ViewHolder holder, AssignmentTestInfo.Exercises entity, int position) {
        holder.setText(R.id.tv_assignment_title, entity.title);
        holder.setText(R.id.tv_assignment_time_title, entity.groupTitle);
        holder.setText(R.id.tv_assignment_name, entity.courseName);
        holder.setText(R.id.tv_assignment_class, entity.className);

        // An empty groupTitle shows the divider line and hides the header, so each row shows
        // exactly one of the two.
        holder.setVisible(R.id.view_top_line, TextUtils.isEmpty(entity.groupTitle));
        holder.setVisible(R.id.tv_assignment_time_title, !TextUtils.isEmpty(entity.groupTitle));

        // Status 1 or 2 treats the item as submitted, and the time line shows the submission time
        // parsed from commitDate, hidden when commitDate is empty. Other statuses show the start
        // time, hidden when startTime is 0 or negative.
        if (entity.status == 1 || entity.status == 2){
            holder.setText(R.id.tv_check_detail, UiUtils.getStringById(R.string.tss_assignment_test_check_detail));
            if (!TextUtils.isEmpty(entity.commitDate)) {
                holder.setVisible(R.id.tv_assignment_start_time, true);
                holder.setText(R.id.tv_assignment_start_time, String.format(mContext.getString(R.string.tss_assignment_test_study_submit_time), DateUtils.date2String( new Date(Long.valueOf(entity.commitDate).longValue()),"yyyy-MM-dd HH:mm")));
            } else {
                holder.setVisible(R.id.tv_assignment_start_time, false);
            }
        }else {
            holder.setText(R.id.tv_check_detail, UiUtils.getStringById(R.string.tss_assignment_test_go_homework));
            if(entity.startTime > 0){
                holder.setVisible(R.id.tv_assignment_start_time, true);
                holder.setText(R.id.tv_assignment_start_time, String.format(mContext.getString(R.string.tss_assignment_test_study_start_time), DateUtils.millis2String( entity.startTime,"yyyy-MM-dd HH:mm")));
            }else {
                holder.setVisible(R.id.tv_assignment_start_time, false);
            }
        }

        // endTime is in milliseconds; a value of 0 or below means no deadline and hides the line.
        if (entity.endTime > 0){
            holder.setVisible(R.id.tv_assignment_end_time, true);
            holder.setText(R.id.tv_assignment_end_time, String.format(mContext.getString(R.string.tss_assignment_test_study_end_time), DateUtils.millis2String(entity.endTime,"yyyy-MM-dd HH:mm")));
        }else {
            holder.setVisible(R.id.tv_assignment_end_time, false);
        }

        View scoreBg = holder.getView(R.id.v_score_bg);
        TextView gradesTv = (TextView)holder.getView(R.id.tv_assignment_grades);
        TextView gradesType = (TextView)holder.getView(R.id.tv_assignment_type);
        // 作业类型标签
        if(entity.type == 1){
            gradesType.setText(mContext.getString(R.string.tss_assignment_test_type_personage));
        }else if(entity.type == 2){
            gradesType.setText(mContext.getString(R.string.tss_assignment_test_type_class_test));
        }else if(entity.type == 3){
            gradesType.setText(mContext.getString(R.string.tss_assignment_test_type_test));
        }else if(entity.type == 4){
            gradesType.setText(mContext.getString(R.string.tss_assignment_test_type_group));
        }

        // The score is scaled by 100 and truncated before formatting, so 87.5 becomes 8750. With
        // no score or an unread item, the text is cleared and the background is hidden.
        if(entity.score != null && entity.isReadOver == 1){
            //分数
            int scoreInt = (int) (entity.score * 100);
            gradesTv.setText(StringUtils.formatTenths(scoreInt));
            scoreBg.setVisibility(View.VISIBLE);
        }else {
            //分数
            gradesTv.setText("");
            scoreBg.setVisibility(View.GONE);
        }
        // Status 0 hides the score text even when a score exists, independently of the background
        // set above.
        gradesTv.setVisibility(entity.status == 0 ? View.GONE : View.VISIBLE);

        //条目点击
        holder.setOnClickListener(R.id.rl_assignment_container, v -> {
            if (entity.status == 2 || entity.status == 1){
                //查看答案
                openCheckAnswer(entity);
            }else {
                openExerciseDetail(entity);
            }
        });

        holder.setOnClickListener(R.id.tv_check_detail, v -> {
            if (entity.status == 2 || entity.status == 1){
                //查看答案
                openCheckAnswer(entity);
            }else {
                openExerciseDetail(entity);
            }
        });
    }


    /**
     * 启动作业
     */
    private void openExerciseDetail(AssignmentTestInfo.Exercises exercises){
        // A personal peer-evaluation item (flag 1, type 1) is silently ignored; every other item
        // is handed to the view model.
        if (exercises.peerEvaluationFlag == 1 && exercises.type == 1){
            //个人互评不能查看
        }else {
            viewModel.openAssignment(exercises);
        }
    }

    /**
     * 查看解析
     */
    private void openCheckAnswer(AssignmentTestInfo.Exercises exercises){
        // Group peer evaluation with evaluation enabled opens the report at once, skipping the
        // time gate below; personal peer evaluation does nothing.
        if (exercises.peerEvaluationFlag == 1 && exercises.peerEvaluationEnable == 1 && exercises.type == 4){
            //类型同伴互评， 同伴互评的开启状态  开启 进入互评的报告
            AssignmentTestListViewModel.openReport(mContext, exercises);
            return;
        }else if (exercises.peerEvaluationFlag == 1 && exercises.type == 1){
            //个人互评不能查看
            return;
        }


        // The gate compares against the time AppConfigManager reports for the server, not the
        // device clock.
        long serverTime = AppConfigManager.getInstance().getServerTime();
        long limitMills = 0;
        // A waiting period applies only with checkAnswerType 1 and a positive limitDay; limitDay 2
        // gives 2 × 86,400,000 = 172,800,000 ms.
        if (exercises.checkAnswerType == 1 && exercises.limitDay > 0){
            limitMills = ONE_DAY_MILLIS * exercises.limitDay;
        }

        // Check types other than 1 always open the report. Type 1 needs a deadline and a server
        // time at or past the deadline plus the waiting period, so endTime T with limitDay 2 opens
        // from T + 172,800,000 onward. Type 1 with no deadline never opens here.
        if (exercises.checkAnswerType != 1 || (exercises.endTime > 0 && (exercises.endTime + limitMills) <= serverTime)){
            AssignmentTestListViewModel.openReport(mContext, exercises);
        }else {
            String content;
            // With a deadline, the message names the unlock moment, which is endTime plus the
            // waiting period; without a deadline, a generic message is used.
            if (exercises.endTime > 0){
                content = String.format(UiUtils.getStringById(R.string.tss_assignment_test_check_answer_eys_limit_day), DateUtils.date2String( new Date(exercises.endTime + limitMills),"yyyy-MM-dd HH:mm"));
            }else {
                content = UiUtils.getStringById(R.string.tss_assignment_test_check_answer_eys);
            }

            //尚未到允许查看答案的时间，弹窗提示
            new ImageAlertDialog(mContext).setImageResource(cn.alnora.commonsdk.R.drawable.comm_ic_dialog_warning)
                    .setContentText(content)
                    .setContentCenter()
                    .setOneButton(UiUtils.getStringById(cn.alnora.commonsdk.R.string.comm_i_know), cn.alnora.commonsdk.R.drawable.comm_bg_purple_line_corners, cn.alnora.commonsdk.R.color.base_colorPrimary)
                    .show();
        }
    }
}

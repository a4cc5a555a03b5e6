/*
 * Lists one student's per-unit results for a course, with a header row summarising the whole
 * course. loadData asks TaskStuAnswerAnalysisDetailViewModel for a page using the courseId and
 * studentId from the "task_info" extra. createAdapter builds the header first and then a
 * CommonAdapter over data.unitPerformances. Tapping a unit opens TaskStuUnitAnswerDetailActivity
 * with the shared answerIntent, which bindHeader has updated with the course instance id. The
 * header's question icon toggles a bottom sheet that is built once and reused.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskStuAnswerAnalysisDetailViewModel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class TaskStuAnswerDetailActivity extends BaseRecyclerLoadActivity<TutorialsPerformance,
        TaskStuAnswerAnalysisDetailViewModel> {

    private static final String TAG = TaskStuAnswerDetailActivity.class.getSimpleName();

    private AnswerAnalysisIntent answerIntent;
    private BottomSheetDialog questionDialog;

    @Override
    protected boolean checkInitBundle(Bundle extra) {
        setCenterTitleRes(R.string.leat_task_stu_detail);
        answerIntent = (AnswerAnalysisIntent) getIntent().getSerializableExtra("task_info");
        // answerIntent is used by loadData, bindHeader and openUnitDetail, so a missing
        // "task_info" extra fails in each.
        return super.checkInitBundle(extra);
    }

    @Override
    protected void loadData(int page) {
        // The page number from the base class is passed straight through; the course and student
        // ids are the same for every page.
        viewModel.loadStudentPerformance(page, answerIntent.courseId, answerIntent.studentId);
    }

    @Override
    protected TaskStuAnswerAnalysisDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(TaskStuAnswerAnalysisDetailViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The header is bound before the rows, so answerIntent.instanceId is already copied from
        // the course performance before any row click can forward it.
        bindHeader(recyclerView);
        setRecyclerOverScrollType(2);
        // The adapter is given the data.unitPerformances list itself, so the rows reflect whatever
        // that list holds when the adapter is built.
        return new CommonAdapter<UnitPerformance>(TaskStuAnswerDetailActivity.this, R.layout
                .leat_item_stu_answer_detail, data.unitPerformances) {
            @Override
            protected void convert(ViewHolder holder, UnitPerformance ti, int position) {
                //名字
                final String name;
                // With caption "Unit 1" and name "Intro" the row reads "Unit 1  Intro"; with no
                // caption it shows only the name, and with neither it shows an empty string.
                if (!TextUtils.isEmpty(ti.name)) {
                    name = ti.name;
                } else {
                    name = "";
                }
                final String caption;
                if (!TextUtils.isEmpty(ti.caption)) {
                    caption = ti.caption.concat("  ").concat(name);
                } else {
                    caption = name;
                }
                holder.setText(R.id.tv_unit_name, caption);
                TextView tvStudyTime = holder.getView(R.id.tv_study_time);
                TextView tvStudyProgress = holder.getView(R.id.tv_study_progress);
                TextView tvStudyScore = holder.getView(R.id.tv_study_score);

                // Required units get time, progress and a score or status. Optional units, handled
                // below, show at most placeholders.
                if (ti.required) {

                    // With no progress the study time is still shown if recorded. For example, 45
                    // seconds reads "45s", and longer durations are converted to milliseconds for
                    // the DURATION_FORMAT pattern.
                    if (ti.progress == null || ti.progress.doubleValue() == 0) {
                        Long duration = ti.duration;

                        if (duration == null || duration == 0) {
                            tvStudyTime.setText(UiUtils.getStringById(R.string
                                    .leat_task_stu_study_completed_status_none));
                        } else if (duration <= 60) {
                            tvStudyTime.setText(ti.duration + "s");
                        } else {
                            tvStudyTime.setText(DateUtils.formatDate(DateUtils.DURATION_FORMAT, ti.duration * 1000,
                                    3));
                        }
                        tvStudyProgress.setText(UiUtils.getStringById(R.string
                                .leat_task_stu_study_completed_status_none));
                        tvStudyScore.setText(UiUtils.getStringById(R.string.leat_task_stu_study_not_completed));
                        tvStudyScore.setTextSize(14);
                    } else {
                        // Here the seconds cut-off is strictly below 60, unlike the zero-progress
                        // branch above. A duration of exactly 60 shows "60s" there but a formatted
                        // duration here.
                        if (ti.progress <= 100) {
                            Long duration = ti.duration;
                            if (duration == null) {
                                tvStudyTime.setText(UiUtils.getStringById(R.string
                                        .leat_task_stu_study_completed_status_none));
                            } else if (duration < 60) {
                                tvStudyTime.setText(ti.duration + "s");
                            } else {
                                tvStudyTime.setText(DateUtils.formatDate(DateUtils.DURATION_FORMAT, ti.duration * 1000,
                                        3));
                            }
                            // Progress is rounded to a whole percent, so 66.6 shows "67%".
                            tvStudyProgress.setText(Math.round(ti.progress) + "%");


                            // Below 100 counts as not completed. At exactly 100 the score is shown
                            // in larger 18sp text, or, without a score, the "done" status at 14sp.
                            if (ti.progress < 100) {
                                //未完成
                                tvStudyScore.setText(UiUtils.getStringById(R.string
                                        .leat_task_stu_study_not_completed));
                                tvStudyScore.setTextSize(14);
                            } else {
                                Double score = ti.score;
                                if (score == null) {
                                    tvStudyScore.setText(UiUtils.getStringById(R.string
                                            .leat_task_stu_study_completed_status_done));
                                    tvStudyScore.setTextSize(14);
                                } else {
                                    tvStudyScore.setText(StringUtils.formatDecimal(score));
                                    tvStudyScore.setTextSize(18);
                                }
                            }
                        }


                    }
                } else {
                    //不是必修
                    final Double progress = ti.progress;
                    // An optional unit with no progress shows the "none" placeholders and "not
                    // completed". Once it has any progress up to 100, all three texts are cleared.
                    if (progress == null || progress.doubleValue() == 0) {
                        tvStudyTime.setText(UiUtils.getStringById(R.string
                                .leat_task_stu_study_completed_status_none));
                        tvStudyProgress.setText(UiUtils.getStringById(R.string
                                .leat_task_stu_study_completed_status_none));
                        tvStudyScore.setText(UiUtils.getStringById(R.string
                                .leat_task_stu_study_not_completed));
                        tvStudyScore.setTextSize(14);
                    } else {

                        if (ti.progress <= 100) {
                            tvStudyTime.setText("");
                            tvStudyProgress.setText(
                                    "");

                            tvStudyScore.setText("");
                            tvStudyScore.setTextSize(14);
                        }
                    }

                }

                // The whole row container is clickable and forwards this row's UnitPerformance.
                holder.setOnClickListener(R.id.cl_container, v -> {
                    openUnitDetail(ti);
                });
            }
        };
    }

    /**
     * Without a course summary this returns before setting any header, and answerIntent.instanceId
     * is then left as it came in the extra.
     */
    private void bindHeader(RecyclerView recyclerView) {
        //header view
        if (data.coursePerformance == null) {
            return;
        }
        // Copied onto the shared intent object so that openUnitDetail passes the course instance
        // id on to the unit screen.
        answerIntent.instanceId = data.coursePerformance.instanceId;
        final View headView = LayoutInflater.from(TaskStuAnswerDetailActivity.this).inflate
                (R.layout.leat_item_stu_answer_detail_head, recyclerView, false);
        ImageView ivQuestion = headView.findViewById(R.id.iv_question);
        TextView tvStuName = headView.findViewById(R.id.tv_stu_name);
        TextView tvStuNum = headView.findViewById(R.id.tv_stu_num);
        TextView tvStudyTime = headView.findViewById(R.id.tv_study_time);
        TextView tvStudyProgress = headView.findViewById(R.id.tv_study_progress);
        TextView tvStudyScore = headView.findViewById(R.id.tv_study_score);
        TextView tvStudyStatus = headView.findViewById(R.id.tv_study_status);


        /**
         * 点击问题弹窗
         */
        headView.findViewById(R.id.iv_question).setOnClickListener(v -> {
            //弹窗提示
            showQuestionDialog(v);
        });


        tvStuName.setText(data.coursePerformance.studentName);
        tvStuNum.setText(data.coursePerformance.studentNum);
        // Zero or missing progress hides the score and shows "not completed", with "none"
        // placeholders for progress and time.
        if (data.coursePerformance.progress == null || data.coursePerformance.progress.doubleValue() == 0) {
            tvStudyProgress.setText(UiUtils.getStringById(R.string
                    .leat_task_stu_study_completed_status_none));
            tvStudyTime.setText(UiUtils.getStringById(R.string
                    .leat_task_stu_study_completed_status_none));
            tvStudyStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_not_completed));
            tvStudyStatus.setVisibility(View.VISIBLE);
            tvStudyScore.setVisibility(View.GONE);
        } else {
            if (data.coursePerformance.progress <= 100) {
                tvStudyProgress.setText(Math.round(data.coursePerformance.progress) + "%");

                // Duration is held in seconds. It is widened to milliseconds with 1000L and
                // formatted with the hour-bearing pattern, unlike the per-unit rows.
                if (data.coursePerformance.duration != null) {
                    tvStudyTime.setText(
                            DateUtils.formatDate(DateUtils.DURATION_FORMAT_WITH_HOURS,
                                    data.coursePerformance.duration * 1000L, 3));
                } else {
                    tvStudyTime.setText(UiUtils.getStringById(R.string
                            .leat_task_stu_study_completed_status_none));
                }

                if (data.coursePerformance.progress < 100) {
                    //未完成
                    tvStudyStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_not_completed));
                    tvStudyStatus.setVisibility(View.VISIBLE);
                    tvStudyScore.setVisibility(View.GONE);
                } else {
                    Double score = data.coursePerformance.score;
                    // This branch is reached only at exactly 100% progress, so a missing score
                    // shows the "none" status instead of a number.
                    if (score == null || data.coursePerformance.progress.doubleValue() == 0) {
                        tvStudyStatus.setText(UiUtils.getStringById(R.string
                                .leat_task_stu_study_completed_status_none));
                        tvStudyStatus.setVisibility(View.VISIBLE);
                        tvStudyScore.setVisibility(View.GONE);
                    } else {
                        tvStudyScore.setText(StringUtils.formatDecimal(data.coursePerformance.score));
                        tvStudyStatus.setVisibility(View.GONE);
                        tvStudyScore.setVisibility(View.VISIBLE);
                    }
                }

            }
        }


        setHeaderView(headView);
    }


    /**
     * The sheet is built on the first tap and kept in questionDialog. Later taps reuse it, showing
     * it if hidden and dismissing it if already showing.
     */
    private void showQuestionDialog(View v) {
        if (questionDialog == null) {
            final View dialogView = LayoutInflater.from(TaskStuAnswerDetailActivity.this).inflate(R.layout
                    .leat_item_stu_answer_detail_head_question, null, false);

            questionDialog = new BottomSheetDialog(TaskStuAnswerDetailActivity.this, R.style
                    .leat_bottom_sheet_dialog);
            questionDialog.setContentView(dialogView);
            // The content view's parent exists only after setContentView. That parent is the sheet
            // container whose behaviour is configured here, so this must follow setContentView.
            BottomSheetBehavior behavior =
                    BottomSheetBehavior.from((View) dialogView.getParent());
            // A peek height of the full screen height lets the sheet open at its full content
            // height rather than partly collapsed.
            behavior.setPeekHeight(UiUtils.getScreenHeight());
            //监听销毁事件
            dialogView.findViewById(R.id.tv_cancel).setOnClickListener(view -> questionDialog.dismiss());
        }
        if (questionDialog.isShowing()) {
            questionDialog.dismiss();
        } else {
            questionDialog.show();
        }
    }

    /**
     * The unit screen receives the whole answerIntent, including the instanceId copied in
     * bindHeader, plus the tapped unit under "extra_data_1".
     */
    private void openUnitDetail(UnitPerformance ti) {
        final Intent intent = new Intent();
        intent.putExtra("task_info", answerIntent);
        intent.putExtra("extra_data_1", ti);
        intent.setClass(TaskStuAnswerDetailActivity.this, TaskStuUnitAnswerDetailActivity.class);
        DensityUtils.startActivitySafely(intent);
    }

}

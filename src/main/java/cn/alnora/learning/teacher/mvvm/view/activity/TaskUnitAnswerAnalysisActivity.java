/*
 * Shows class-wide answer analysis for one unit: a header with the course name and the unit
 * caption and name, followed by sections that expand into parts and task rows. checkInitBundle
 * reads the serialized intent, and the view model loads analysis for its course and unit ids.
 * createAdapter then builds the header and an adapter over the loaded data's top-level children.
 * Each task row shows how many students finished out of the class total and either a completion
 * status or the class average score. Enabled rows open the per-task answer page with the same
 * intent.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.TutorialsUnitPerformance;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskUnitAnswerAnalysisViewModel;

/**
 * 单元任务班级答题分析
 */
public class TaskUnitAnswerAnalysisActivity extends BaseRecyclerLoadActivity<TutorialsUnitPerformance,
        TaskUnitAnswerAnalysisViewModel> {
    /**
     * Supplies the course and unit ids for loading, the class size for finish counts, and the
     * header names; if it is absent, checkInitBundle returns false.
     */
    private AnswerAnalysisIntent answerAnalysisIntent;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.leat_task_unit_answer_analysis);
        answerAnalysisIntent = (AnswerAnalysisIntent) getIntent().getSerializableExtra("task_info");

        return answerAnalysisIntent != null;
    }

    @Override
    protected void loadData(int mode) {
        // mode is passed through to the view model unchanged, together with the intent's course
        // and unit ids.
        viewModel.loadAnalysis(mode, answerAnalysisIntent.courseId, answerAnalysisIntent.unitId);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The header is inflated before the adapter; the loaded data must be present here, since
        // its unitTaskPerformance.children list backs the adapter.
        inflateHeadView(recyclerView);
        setRecyclerOverScrollType(2);
        return new CommonAdapter<UnitPerformance>(this, R.layout.leat_item_unit_answer_analysis, data.unitTaskPerformance.children) {
            @Override
            protected void convert(ViewHolder holder, UnitPerformance unitPerformance, int position) {
                LinearLayout llContainer = holder.getView(R.id.ll_section_container);
                // Reused holders are emptied first, so rebuilt part and task views do not
                // accumulate across bindings.
                llContainer.removeAllViews();

                if (!TextUtils.isEmpty(unitPerformance.name)) {
                    TextView tvSectionTitle = (TextView) DensityUtils.inflateView(mContext, R.layout.leat_item_unit_answer_analysis_section, llContainer, false);
                    tvSectionTitle.setText(unitPerformance.name);
                    llContainer.addView(tvSectionTitle);
                }
                // Each child is a part, titled only when named, and each of its children becomes
                // one task row.
                for (UnitPerformance subUnitPerformance : unitPerformance.children) {
                    if (!TextUtils.isEmpty(subUnitPerformance.name)) {
                        View rootSubUnitAnalysis = DensityUtils.inflateView(mContext, R.layout.leat_item_unit_answer_analysis_part, llContainer, false);
                        TextView tvUnitPartName = rootSubUnitAnalysis.findViewById(R.id.tv_unit_part_name);
                        tvUnitPartName.setText(subUnitPerformance.name);
                        llContainer.addView(rootSubUnitAnalysis);
                    }
                    for (UnitPerformance taskPerformance : subUnitPerformance.children) {
                        View rootTaskTest = DensityUtils.inflateView(mContext, R.layout.leat_item_unit_answer_analysis_task_test,
                                llContainer, false);
                        TextView tvScore = rootTaskTest.findViewById(R.id.tv_score);
                        TextView tvStatus = rootTaskTest.findViewById(R.id.tv_status);
                        TextView tvTaskTitle = rootTaskTest.findViewById(R.id.tv_task_name);
                        TextView tvFinishNum = rootTaskTest.findViewById(R.id.tv_finish_num);
                        TextView tvFinishNumTitle = rootTaskTest.findViewById(R.id.tv_finish_num_title);
                        TextView tvAverageScoreTitle = rootTaskTest.findViewById(R.id.tv_average_score_title);
                        ImageView ivRequired = rootTaskTest.findViewById(R.id.iv_required);
                        ImageView ivRightNext = rootTaskTest.findViewById(R.id.iv_right_next);
                        View viewTaskStatus = rootTaskTest.findViewById(R.id.view_task_status);
                        tvTaskTitle.setText(taskPerformance.name);
                        ivRequired.setVisibility(taskPerformance.required ? View.VISIBLE : View.GONE);
                        // Shows the finish count over the intent's class size; for example, 12 of
                        // 40 students gives "12/40".
                        tvFinishNum.setText(taskPerformance.finishNum + "/" + answerAnalysisIntent.studentsTotal);
                        // True only when the task is not complete and nobody has finished it,
                        // which gives the purple dot; completeFlag false with finishNum 3 still
                        // shows blue.
                        boolean isChecked = !taskPerformance.completeFlag && taskPerformance.finishNum <= 0;
                        viewTaskStatus.setBackground(UiUtils.getDrawableById(isChecked ? R.drawable.leat_btn_purple_radius : R.drawable.leat_bg_circle_blue));

                        // Null question total: the status reads done when anyone finished and none
                        // otherwise, and the row is disabled.
                        if (taskPerformance.taskQuesTotalScore == null) {
                            tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status));
                            tvStatus.setText(UiUtils.getStringById(taskPerformance.finishNum > 0 ? R.string.leat_task_stu_study_completed_status_done : R.string.leat_task_stu_study_completed_status_none));
                            tvScore.setVisibility(View.GONE);
                            ivRightNext.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            rootTaskTest.setEnabled(false);
                        } else if (taskPerformance.taskQuesTotalScore == 0) {
                            tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status));
                            tvStatus.setText(UiUtils.getStringById(taskPerformance.finishNum > 0 ? R.string.leat_task_stu_study_completed_status_done : R.string.leat_task_stu_study_completed_status_none));
                            tvScore.setVisibility(View.GONE);
                            ivRightNext.setVisibility(taskPerformance.finishNum > 0 && taskPerformance.required ?
                                    View.VISIBLE : View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            rootTaskTest.setEnabled(taskPerformance.finishNum > 0 && taskPerformance.required);
                        } else {
                            // Positive question total, labelled as the average score. A required
                            // task shows the formatted avgScore and is enabled only when students
                            // finished and an average exists; otherwise it shows 'none' and is
                            // disabled. An optional task hides both status and score.
                            if (taskPerformance.required) {
                                if (taskPerformance.finishNum == 0) {
                                    rootTaskTest.setEnabled(false);
                                    tvScore.setVisibility(View.GONE);
                                    ivRightNext.setVisibility(View.GONE);
                                    tvStatus.setVisibility(View.VISIBLE);
                                    tvStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                                } else {
                                    if (taskPerformance.avgScore != null) {
                                        rootTaskTest.setEnabled(true);
                                        tvScore.setText(StringUtils.formatDecimalValue(taskPerformance.avgScore));
                                        tvStatus.setVisibility(View.GONE);
                                        tvScore.setVisibility(View.VISIBLE);
                                    } else {
                                        rootTaskTest.setEnabled(false);
                                        tvStatus.setVisibility(View.VISIBLE);
                                        tvScore.setVisibility(View.GONE);
                                        tvStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                                    }
                                }
                            } else {
                                rootTaskTest.setEnabled(false);
                                ivRightNext.setVisibility(View.GONE);
                                tvStatus.setVisibility(View.GONE);
                                tvScore.setVisibility(View.GONE);
                            }
                            tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_unit_average_score));
                        }

                        // Every row gets the listener, but disabled views do not deliver clicks,
                        // so the setEnabled calls above decide which rows open the answer page.
                        rootTaskTest.setOnClickListener(v -> {
                             TaskAnswersDetailWebViewActivity.start(TaskUnitAnswerAnalysisActivity.this,
                                    answerAnalysisIntent, taskPerformance);
                        });

                        llContainer.addView(rootTaskTest);
                    }
                }
            }
        };
    }

    @Override
    protected TaskUnitAnswerAnalysisViewModel createViewModel() {
        // ViewModelProvider scopes the view model to this activity, so the same instance is
        // returned across configuration changes.
        return new ViewModelProvider(this).get(TaskUnitAnswerAnalysisViewModel.class);
    }

    private void inflateHeadView(RecyclerView recyclerView) {
        View rootHead = LayoutInflater.from(this).inflate(R.layout.leat_item_unit_answer_analysis_head, recyclerView, false);
        TextView tvUnitName = rootHead.findViewById(R.id.tv_tutorial_name);
        TextView tvTaskName = rootHead.findViewById(R.id.tv_unit_name);
        String unit = TextUtils.isEmpty(answerAnalysisIntent.unitName) ? "" : answerAnalysisIntent.unitName;
        // Caption and unit name are joined by two spaces. With no caption only the unit name
        // shows, and a missing name becomes an empty string.
        String realName = TextUtils.isEmpty(answerAnalysisIntent.unitCaption) ? unit : answerAnalysisIntent.unitCaption.concat("  ").concat(unit);
        tvTaskName.setText(realName);
        // The view found as tv_tutorial_name receives the course name, while the tv_unit_name view
        // above holds the caption and unit text.
        tvUnitName.setText(answerAnalysisIntent.courseName);
        setHeaderView(rootHead);
    }
}

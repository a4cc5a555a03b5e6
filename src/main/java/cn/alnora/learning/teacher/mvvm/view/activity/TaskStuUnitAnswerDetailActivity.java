/*
 * Shows one student's results for a single unit: a header summarising the unit's time, progress,
 * and score or completion state, followed by a list of sections, each expanded into named parts
 * and their task rows. checkInitBundle reads the two serialized extras, and the view model then
 * loads the detail for the course, student and unit node they carry. createAdapter builds the
 * header and an adapter over the loaded data's top-level children. Each task row reports
 * completion, study time and, where the task has a positive question total, the student's score;
 * enabled rows open the per-task answer page with the same intent data.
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
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.TutorialsUnitPerformance;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskStuUnitAnswerAnalysisDetailViewModel;

public class TaskStuUnitAnswerDetailActivity extends BaseRecyclerLoadActivity<TutorialsUnitPerformance,
        TaskStuUnitAnswerAnalysisDetailViewModel> {
    private static final String TAG = TaskStuUnitAnswerDetailActivity.class.getSimpleName();
    /**
     * Carries the course and student ids used for loading and is passed on unchanged to the task
     * answer page; if it is absent, checkInitBundle returns false.
     */
    private AnswerAnalysisIntent answerAnalysisIntent;
    /**
     * The unit chosen on the previous screen; its caption titles the page, its nodeId selects what
     * is loaded, and its own fields fill the header.
     */
    private UnitPerformance unitPerformance;

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        answerAnalysisIntent = (AnswerAnalysisIntent) getIntent().getSerializableExtra("task_info");

        unitPerformance = (UnitPerformance) getIntent().getSerializableExtra("extra_data_1");
        // The title is set before the check below, so a missing unit extra gives a blank title
        // instead of a null dereference.
        setCenterTitle(unitPerformance == null ? "" : unitPerformance.caption);

        // Both extras must be present, because loadData, the header and the row click handler
        // dereference them without further checks.
        return answerAnalysisIntent != null && unitPerformance != null;
    }

    @Override
    protected void loadData(int mode) {
        // mode is passed through untouched; the student's unit is selected by the chosen unit's
        // nodeId together with the intent's course and student ids.
        viewModel.loadDetail(mode, answerAnalysisIntent.courseId, answerAnalysisIntent.studentId, unitPerformance.nodeId);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The header is built before the adapter is returned. The loaded data must already be
        // present here, since its unitTaskPerformance.children list backs the adapter.
        inflateHeadView(recyclerView);
        setRecyclerOverScrollType(2);
        return new CommonAdapter<UnitPerformance>(this, R.layout.leat_item_unit_answer_analysis, data.unitTaskPerformance.children) {
            @Override
            protected void convert(ViewHolder holder, UnitPerformance unitPerformance, int position) {
                LinearLayout llContainer = holder.getView(R.id.ll_section_container);
                // Holders are reused by the RecyclerView, so the container is emptied before
                // rebuilding; otherwise views from a previously bound section would pile up under
                // this one.
                llContainer.removeAllViews();

                // Sections with an empty name get no title view, only their parts and tasks.
                if (!TextUtils.isEmpty(unitPerformance.name)) {
                    TextView tvSectionTitle = (TextView) DensityUtils.inflateView(mContext, R.layout.leat_item_unit_answer_analysis_section, llContainer, false);
                    tvSectionTitle.setText(unitPerformance.name);
                    llContainer.addView(tvSectionTitle);
                }

                // Walks the two lower levels of the tree: each child is a part, titled only when
                // named, and each of its children becomes one task row.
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
                        tvFinishNumTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_time));
                        // The status dot is blue for a completed task and purple otherwise.
                        viewTaskStatus.setBackground(UiUtils.getDrawableById(taskPerformance.completeFlag ? R.drawable.leat_bg_circle_blue : R.drawable.leat_btn_purple_radius));
                        // Study time is shown only when the task is complete and has a duration,
                        // scaled by 1000 before formatting; any other case shows the 'none'
                        // string, even when a duration exists.
                        String studyTime = taskPerformance.completeFlag && taskPerformance.duration != null ?
                                DateUtils.formatDuration(DateUtils.DURATION_FORMAT, taskPerformance.duration * 1000, 3) :
                                UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none);
                        tvFinishNum.setText(studyTime);
                        // Required tasks can be opened once completed, except when
                        // taskQuesTotalScore is null; optional tasks are never enabled. In both
                        // branches a null total shows done or none, a zero total shows status
                        // rather than a score, and a positive total shows the score.
                        if (taskPerformance.required) {
                            if (taskPerformance.taskQuesTotalScore == null) {
                                tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status));
                                tvStatus.setText(UiUtils.getStringById(taskPerformance.completeFlag ? R.string.leat_task_stu_study_completed_status_done : R.string.leat_task_stu_study_completed_status_none));
                                tvScore.setVisibility(View.GONE);
                                ivRightNext.setVisibility(View.GONE);
                                tvStatus.setVisibility(View.VISIBLE);
                                rootTaskTest.setEnabled(false);
                            } else if (taskPerformance.taskQuesTotalScore == 0) {
                                tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status));
                                tvStatus.setText(UiUtils.getStringById(taskPerformance.completeFlag ? R.string.leat_task_stu_study_completed_status_done : R.string.leat_task_stu_study_completed_status_none));
                                tvScore.setVisibility(View.GONE);
                                ivRightNext.setVisibility(taskPerformance.completeFlag ?
                                        View.VISIBLE : View.GONE);
                                tvStatus.setVisibility(View.VISIBLE);
                                rootTaskTest.setEnabled(taskPerformance.completeFlag);
                            } else {
                                tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_score));
                                if (taskPerformance.completeFlag && taskPerformance.score != null) {
                                    tvScore.setText(StringUtils.formatDecimalValue(taskPerformance.score));
                                    tvStatus.setVisibility(View.GONE);
                                    tvScore.setVisibility(View.VISIBLE);
                                } else {
                                    tvStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                                    tvStatus.setVisibility(View.VISIBLE);
                                    tvScore.setVisibility(View.GONE);
                                }
                                ivRightNext.setVisibility(taskPerformance.completeFlag ? View.VISIBLE : View.GONE);
                                rootTaskTest.setEnabled(taskPerformance.completeFlag);
                            }
                        } else {
                            // Optional task: the same text rules as the required branch apply, but
                            // every case hides the arrow and disables the row.
                            if (taskPerformance.taskQuesTotalScore == null) {
                                tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status));
                                tvStatus.setText(UiUtils.getStringById(taskPerformance.completeFlag ? R.string.leat_task_stu_study_completed_status_done : R.string.leat_task_stu_study_completed_status_none));
                                tvScore.setVisibility(View.GONE);
                                ivRightNext.setVisibility(View.GONE);
                                tvStatus.setVisibility(View.VISIBLE);
                                rootTaskTest.setEnabled(false);
                            } else if (taskPerformance.taskQuesTotalScore == 0) {
                                tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status));
                                tvStatus.setText(UiUtils.getStringById(taskPerformance.completeFlag ? R.string.leat_task_stu_study_completed_status_done : R.string.leat_task_stu_study_completed_status_none));
                                tvScore.setVisibility(View.GONE);
                                ivRightNext.setVisibility(View.GONE);
                                tvStatus.setVisibility(View.VISIBLE);
                                rootTaskTest.setEnabled(false);
                            } else {
                                tvAverageScoreTitle.setText(UiUtils.getStringById(R.string.leat_task_stu_study_score));
                                if (taskPerformance.completeFlag && taskPerformance.score != null) {
                                    tvScore.setText(StringUtils.formatDecimalValue(taskPerformance.score));
                                    tvStatus.setVisibility(View.GONE);
                                    tvScore.setVisibility(View.VISIBLE);
                                } else {
                                    tvStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                                    tvStatus.setVisibility(View.VISIBLE);
                                    tvScore.setVisibility(View.GONE);
                                }
                                ivRightNext.setVisibility(View.GONE);
                                rootTaskTest.setEnabled(false);
                            }
                        }

                        // The listener is attached to every row, but a disabled view does not
                        // deliver clicks, so the setEnabled calls above decide which rows open the
                        // answer page.
                        rootTaskTest.setOnClickListener(v -> {
                             TaskAnswersDetailWebViewActivity.start(TaskStuUnitAnswerDetailActivity.this,
                                    answerAnalysisIntent, taskPerformance);
                        });

                        llContainer.addView(rootTaskTest);
                    }
                }
            }
        };
    }

    @Override
    protected TaskStuUnitAnswerAnalysisDetailViewModel createViewModel() {
        // ViewModelProvider scopes the view model to this activity, so repeated calls return the
        // same instance and it survives configuration changes.
        return new ViewModelProvider(this).get(TaskStuUnitAnswerAnalysisDetailViewModel.class);
    }

    private void inflateHeadView(RecyclerView recyclerView) {
        // Returns without a header when the unit extra is absent.
        if (unitPerformance == null) {
            return;
        }

        View rootHead = LayoutInflater.from(this).inflate(R.layout.leat_item_stu_answer_detail_head, recyclerView, false);

        ImageView ivQuestion = rootHead.findViewById(R.id.iv_question);
        TextView tvStuName = rootHead.findViewById(R.id.tv_stu_name);
        TextView tvStuNum = rootHead.findViewById(R.id.tv_stu_num);
        TextView tvStudyTime = rootHead.findViewById(R.id.tv_study_time);
        TextView tvStudyProgress = rootHead.findViewById(R.id.tv_study_progress);
        TextView tvStudyScore = rootHead.findViewById(R.id.tv_study_score);
        TextView tvStudyStatus = rootHead.findViewById(R.id.tv_study_status);

        String name = TextUtils.isEmpty(unitPerformance.name) ? "" : unitPerformance.name;
        // Caption and name are joined by two spaces: caption "Unit 3" with name "Reading" gives
        // "Unit 3  Reading". Without a caption only the name shows, and a missing name becomes an
        // empty string.
        String realName = TextUtils.isEmpty(unitPerformance.caption) ? name : unitPerformance.caption.concat("  ").concat(name);
        tvStuName.setText(realName);

        // Optional unit: the score view is always hidden. With no progress, time and progress read
        // 'none' and the status reads not completed. With progress above 0 up to 100, all three
        // texts are cleared; above 100, none of them is set and the layout's text remains.
        if (!unitPerformance.required) {
            // not required
            tvStudyStatus.setVisibility(View.VISIBLE);
            tvStudyScore.setVisibility(View.GONE);
            if (unitPerformance.progress == null || unitPerformance.progress == 0) {
                // not start study
                tvStudyTime.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                tvStudyProgress.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                tvStudyStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_not_completed));
            } else {
                if (unitPerformance.progress <= 100) {
                    tvStudyTime.setText("");
                    tvStudyProgress.setText("");
                    tvStudyStatus.setText("");
                }
            }
        } else {
            // Required unit with null or zero progress: a non-zero duration is still shown as
            // time, while progress reads 'none' and the status reads not completed.
            if (unitPerformance.progress == null || unitPerformance.progress == 0) {
                // not start study
                tvStudyTime.setText(unitPerformance.duration != null && unitPerformance.duration != 0
                        ? DateUtils.formatDuration(DateUtils.DURATION_FORMAT, unitPerformance.duration * 1000, 3)
                        : UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                tvStudyProgress.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                tvStudyScore.setVisibility(View.GONE);
                tvStudyStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_not_completed));
                tvStudyStatus.setVisibility(View.VISIBLE);
            } else {
                // Progress above 100 sets none of these texts. Up to 100, progress is rounded with
                // Math.round and suffixed with "%", and anything below 100 counts as not
                // completed.
                if (unitPerformance.progress <= 100) {
                    tvStudyProgress.setText(Math.round(unitPerformance.progress) + "%");
                    if (unitPerformance.duration != null) {
                        String time = DateUtils.formatDuration(DateUtils.DURATION_FORMAT, unitPerformance.duration * 1000, 3);
                        tvStudyTime.setText(time);
                    } else {
                        tvStudyTime.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_none));
                    }
                    if (unitPerformance.progress < 100) {
                        tvStudyStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_not_completed));
                        tvStudyStatus.setVisibility(View.VISIBLE);
                        tvStudyScore.setVisibility(View.GONE);
                    } else {
                        // finished
                        if (unitPerformance.score == null) {
                            tvStudyStatus.setText(UiUtils.getStringById(R.string.leat_task_stu_study_completed_status_done));
                            tvStudyStatus.setVisibility(View.VISIBLE);
                            tvStudyScore.setVisibility(View.GONE);
                        } else {
                            tvStudyScore.setText(StringUtils.formatDecimal(unitPerformance.score));
                            tvStudyStatus.setVisibility(View.GONE);
                            tvStudyScore.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // The question icon and the student number view are always hidden on this screen, whatever
        // the data holds.
        ivQuestion.setVisibility(View.GONE);
        tvStuNum.setVisibility(View.GONE);

        // The fully configured head view is registered with the base class as the list header.
        setHeaderView(rootHead);
    }
}

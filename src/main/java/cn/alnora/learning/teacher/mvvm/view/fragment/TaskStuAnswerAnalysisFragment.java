/*
 * Shows a teacher the students of one class task, either as completion progress or as scores, and
 * lets them sort the list, open one student's answer details or remind students to finish.
 * Arguments read in initView set the mode, a read-only flag and a shared AnswerAnalysisIntent.
 * loadData asks the view model for the data; the base class later builds the adapter or the empty
 * tip from the loaded data. Both of those paths push the unfinished and finished counts to the
 * host activity's tabs. The header click handlers sort data.dataList in place and refresh the
 * wrapped adapter.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCircleProgressbar;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTaskCompleteDetail;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskStuAnswerAnalysisActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskStuAnswerDetailActivity;
import cn.alnora.learning.teacher.mvvm.viewmodel.StuTaskCompleteViewModel;

import java.util.Collections;

/**
 * 教师端：班级任务完成情况/任务成绩 - 学生答案分析学生列表
 */
public class TaskStuAnswerAnalysisFragment extends BaseRecyclerLoadFragment<ClassTaskCompleteDetail, StuTaskCompleteViewModel> {

    private static final String TAG = TaskStuAnswerAnalysisFragment.class.getSimpleName();

    /**
     * 任务状态：显示完成进度
     */
    public static final int STATUS_PROGRESS = 0;

    /**
     * 任务状态：显示成绩
     */
    public static final int STATUS_SCORE = 1;

    /**
     * Either STATUS_PROGRESS or STATUS_SCORE. It picks the row widget (ring or score text), the
     * header title, the empty tip, and whether the remind button can appear.
     */
    private int taskStatus;

    /**
     * Read from the "read_only" argument, false by default. When true, the remind button is never
     * shown, even in progress mode.
     */
    private boolean readOnly;

    /**
     * 答案解析页列表项跳转入参
     */
    private AnswerAnalysisIntent analysisIntent;

    /**
     * 成绩/进度排序方向，每次点击后翻转
     */
    private boolean sortDescending;

    /**
     * 学习时间降序
     */
    private boolean durationSortDesc;

    /**
     * Row adapter over data.dataList. Because it shares that list, the in-place sorts in
     * setupHeader reorder the rows directly.
     */
    private CommonAdapter adapter6;

    @Override
    protected void loadData(int mode) {
        // Loading starts here, once the toolbar height is known. It reads courseId and classId
        // from analysisIntent, so initView must already have set that field.
        viewModel.loadTaskCompleteByMode(mode, taskStatus,
                analysisIntent.courseId, analysisIntent.classId, true);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        // Every field here is read from the arguments before loadData or the adapter callbacks
        // run. A fragment created without arguments fails at these lines.
        setBarsEnabled(false, false);
        taskStatus = getArguments().getInt("task_status");
        readOnly = getArguments().getBoolean("read_only", false);
        analysisIntent = ((AnswerAnalysisIntent) getArguments().getSerializable("task_info"));
    }

    @Override
    protected StuTaskCompleteViewModel createViewModel() {
        // Scoped to this fragment, so the model lives and dies with it.
        return new ViewModelProvider(this).get(StuTaskCompleteViewModel.class);
    }

    /**
     * Runs once data is loaded. It first pushes the unfinished count (totalNum minus finishedNum)
     * and the finished count to the activity. For example, 40 students with 25 finished gives tabs
     * of 15 and 25.
     */
    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // 初始化“全部XX”tab的数值
        ((TaskStuAnswerAnalysisActivity) getActivity()).updateTabCounts(
                (data.courseInfoVo.totalNum - data.courseInfoVo.finishedNum),
                data.courseInfoVo.finishedNum);
        setupHeader(recyclerView);
        // The bottom padding of 15 dp, together with setClipToPadding(false), lets the last row
        // scroll clear of the edge while the padding stays drawable space.
        setRecyclerOverScrollType(2);
        getRecyclerView().setPadding(0, 0, 0, UiUtils.dpToPx(15));
        getRecyclerView().setClipToPadding(false);
        adapter6 = new CommonAdapter<ClassTaskCompleteDetail.StudentAssignmentOverviewVo>(
                getContext(), R.layout.leat_item_stu_answer_analysis, data.dataList) {
            @Override
            protected void convert(ViewHolder holder,
                                   ClassTaskCompleteDetail.StudentAssignmentOverviewVo vo, int position) {
                holder.setText(R.id.tv_stu_name, vo.name);
                holder.setText(R.id.tv_stu_number, vo.code);
                // Score mode hides the ring and shows the formatted score. Progress mode does the
                // reverse, so a recycled row never shows both.
                if (taskStatus == STATUS_SCORE) {
                    holder.setVisible(R.id.cpb_complete_progress, false)
                            .setVisible(R.id.tv_task_score, true);
                    holder.setText(R.id.tv_task_score, StringUtils.formatDecimal(vo.score));
                } else {
                    CommonCircleProgressbar circleProgressbar =
                            (CommonCircleProgressbar) holder.getView(R.id.cpb_complete_progress);
                    // The percentage is rounded to a whole number for both the ring and its text.
                    // For example, 66.6 draws 67 and reads "67%".
                    int finishedPercent = (int) Math.round(vo.finishedPercent);
                    circleProgressbar.setProgress(finishedPercent);
                    circleProgressbar.setText(finishedPercent + "%");
                    circleProgressbar.setVisibility(View.VISIBLE);
                    holder.setVisible(R.id.tv_task_score, false)
                            .setVisible(R.id.cpb_complete_progress, true);
                }

                holder.setText(R.id.tv_study_time,
                        DateUtils.formatDuration(DateUtils.DURATION_FORMAT, vo.duration, 3));

                // 设置底部圆角
                holder.setBackgroundRes(R.id.fl_container, position == mDatas.size() - 1 ?
                        R.drawable.leat_bg_total_classes_bottom : R.color.base_white);

                // The whole row opens that student's answer details.
                holder.setOnClickListener(R.id.cl_container, v -> openStudentDetail(vo));
            }
        };
        return adapter6;
    }

    /**
     * Used when the loaded list is empty. It still updates the tab counts, so the tabs are correct
     * with no rows.
     */
    @Override
    protected String getDefaultEmptyTip(ViewGroup parent) {
        // 初始化“全部XX”tab的数值
        ((TaskStuAnswerAnalysisActivity) getActivity()).updateTabCounts(
                (data.courseInfoVo.totalNum - data.courseInfoVo.finishedNum),
                data.courseInfoVo.finishedNum);
        return getString(taskStatus == STATUS_SCORE ?
                R.string.leat_task_complete_status_empty_tip2 :
                R.string.leat_task_complete_status_empty_tip1);
    }

    /**
     * Builds the column header with two sortable columns, score/progress and study time. Each
     * column keeps its own direction flag, which flips after every click.
     */
    private void setupHeader(RecyclerView recyclerView) {
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.leat_item_stu_answer_analysis_head, recyclerView, false);
        TextView tvStudyScore = headerView.findViewById(R.id.tv_study_score);
        TextView tvStudyProgress = headerView.findViewById(R.id.tv_study_progress);
        FrameLayout flStudyTime = headerView.findViewById(R.id.fl_study_time);
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) tvStudyScore.getLayoutParams();
        // The right padding is 30 dp for the score title and 15 dp for the progress title. This
        // lines the title up above the different widget each mode shows in the rows.
        if (taskStatus == STATUS_SCORE) {
            tvStudyScore.setText(UiUtils.getStringById(R.string.leat_task_stu_study_score));
            tvStudyScore.setPadding(0, 0, UiUtils.dpToPx(30), 0);
        } else {
            tvStudyScore.setText(UiUtils.getStringById(R.string.leat_task_stu_study_progress));
            tvStudyScore.setPadding(0, 0, UiUtils.dpToPx(15), 0);
        }
        tvStudyScore.setOnClickListener(view -> {
            // The arrow is chosen from the flag before it flips. On the first click the flag is
            // false, so the up arrow is shown.
            Drawable arrowDrawable = UiUtils.getDrawableById(sortDescending ?
                    R.drawable.comm_icon_sort_arrow_down : R.drawable.comm_icon_sort_arrow_up);
            arrowDrawable.setBounds(0,0, arrowDrawable.getMinimumWidth(),
                    arrowDrawable.getMinimumHeight());
            tvStudyScore.setCompoundDrawables(null, null, arrowDrawable, null);
            // A null score is treated as -1, so students with no score sort after every
            // non-negative score when the order is high to low. On the first click (flag false)
            // this branch orders scores from high to low.
            if (taskStatus == STATUS_SCORE) {
                Collections.sort(data.dataList, (o1, o2) -> {
                    double score1 = o1.score == null ? -1 : o1.score;
                    double score2 = o2.score == null ? -1 : o2.score;
                    if (sortDescending) {
                        return Double.compare(score1, score2);
                    }
                    return Double.compare(score2, score1);
                });
            } else {
                // In progress mode the first click (flag false) orders finishedPercent from low to
                // high, and the next click from high to low.
                Collections.sort(data.dataList, (o1, o2) -> sortDescending ?
                        Double.compare(o2.finishedPercent, o1.finishedPercent)
                        : Double.compare(o1.finishedPercent, o2.finishedPercent));
            }
            // The header and the load-more footer are wrapped around the row adapter, so the
            // refresh goes through the wrapper and not through adapter6.
            getLoadMoreWrapper().notifyDataSetChanged();
            // Flipping after sorting makes the next click use the opposite order and the opposite
            // arrow.
            sortDescending = !sortDescending;
        });
        flStudyTime.setOnClickListener(view -> {
            Drawable arrowDrawable = UiUtils.getDrawableById(durationSortDesc ?
                    R.drawable.comm_icon_sort_arrow_down : R.drawable.comm_icon_sort_arrow_up);
            arrowDrawable.setBounds(0,0, arrowDrawable.getMinimumWidth(),
                    arrowDrawable.getMinimumHeight());
            // The study-time arrow is placed on tvStudyProgress, the text view inside the time
            // column's frame.
            tvStudyProgress.setCompoundDrawables(null, null, arrowDrawable, null);
            // The first click (flag false) sorts durations from short to long. The difference is
            // cast to int, and only its sign decides the order.
            Collections.sort(data.dataList, (o1, o2) -> (int) (durationSortDesc ?
                    o2.duration - o1.duration : o1.duration - o2.duration));
            getLoadMoreWrapper().notifyDataSetChanged();
            durationSortDesc = !durationSortDesc;
        });
        setHeaderView(headerView);
    }

    /**
     * Writes the tapped student's name and ids into the shared analysisIntent, then sends that
     * same object as "task_info". Each tap overwrites the student fields of the previous tap.
     */
    private void openStudentDetail(ClassTaskCompleteDetail.StudentAssignmentOverviewVo vo) {
        analysisIntent.studentName = vo.name;
        analysisIntent.studentId = vo.studentId;
        analysisIntent.studentSsoId = vo.studentSsoId;
        Intent intent = new Intent();
        intent.putExtra("task_info", analysisIntent);
        intent.setClass(getContext(), TaskStuAnswerDetailActivity.class);
        DensityUtils.startActivity(intent);
    }

    @Override
    protected void bindBottomContainer(FrameLayout container, Button bottomButton) {
        // The remind button appears only in progress mode when the fragment is not read-only.
        // Otherwise the container is left as it is.
        if (taskStatus != STATUS_SCORE && !readOnly) {
            container.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setEnabled(true);
            bottomButton.setText(getString(R.string.leat_remind_complete_task));
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.bytedance.applog.q.a_2.a(v);
                    // Sends the whole current list together with the course id and task type,
                    // whatever order it has been sorted into.
                    viewModel.remindStudents(analysisIntent.courseId, analysisIntent.type, data.dataList);
                }
            });
        }
    }

}

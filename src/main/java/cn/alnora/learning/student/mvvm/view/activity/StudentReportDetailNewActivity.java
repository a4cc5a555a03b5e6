/*
 * Shows a student's task results for a course, grouped by unit. Extras give the course, title,
 * class and student ids and a teacher flag, and loadData requests that student's performance page
 * by page. The adapter binds one row per entry in data.unitPerformances. Each row rebuilds a
 * nested tree of views from unit to section to part to task, where each task row shows a score or
 * completion text. A tap opens the answer-analysis web page, but only on rows left enabled.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.viewmodel.StudentReportDetailViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

@RouterAnno(path = "student_report_detail")
public class StudentReportDetailNewActivity extends BaseRecyclerLoadActivity<TutorialsPerformance, StudentReportDetailViewModel> {

    String courseId, classId, title,studentId;
    boolean isTeacher;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        courseId = getIntent().getStringExtra("extra_data_1");
        title = getIntent().getStringExtra("extra_data_2");
        classId = getIntent().getStringExtra("extra_data_3");
        studentId = getIntent().getStringExtra("extra_data_4");
        isTeacher = getIntent().getBooleanExtra("extra_data_5",false);
        setCenterTitle(title);
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void loadData(int page) {
        // The course, class and student ids come from the extras read in checkInitBundle, and the
        // page number comes from the base class.
        viewModel.loadPerformance(courseId, classId, studentId, page);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {

        setRecyclerOverScrollType(2);

        // The adapter is bound to data.unitPerformances as it stands when the adapter is created.
        return new CommonAdapter<UnitPerformance>(this, R.layout.leas_item_unit_answer_analysis_unit, data.unitPerformances) {
            @Override
            protected void convert(ViewHolder holder, UnitPerformance unitPerformance, int id) {
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_unit_container);
                // Rows are recycled, so the section views built for an earlier unit must be
                // removed before rebuilding. Without this, sections from several units would pile
                // up in one row.
                linearLayout.removeAllViews();
                //第一层
                if(!TextUtils.isEmpty(unitPerformance.name)) {
                    holder.setText(R.id.tv_unit_name, unitPerformance.name);
                }
                // Every level's children list is looped with for-each, so each must be non-null;
                // an empty list just adds nothing.
                for (UnitPerformance section : unitPerformance.children)
                {
                    // Each section gets a freshly inflated view, added to the unit container.
                    // Passing attachToRoot false lets the explicit addView control when it is
                    // attached.
                    View sectionView = DensityUtils.inflate(mContext, R.layout.leas_item_unit_answer_analysis, linearLayout, false);
                    LinearLayout sectionLinear = sectionView.findViewById(R.id.ll_section_container);
                    sectionLinear.removeAllViews();
                    linearLayout.addView(sectionView);//第二层添加
                    if(!TextUtils.isEmpty(section.name)) {
                        TextView sectionText = (TextView) DensityUtils.inflate(mContext, R.layout.leas_item_unit_answer_analysis_section, sectionLinear, false);
                        sectionText.setText(section.name);
                        sectionLinear.addView(sectionText);//第二层添加区域名称
                    }
                    // Part headers and their tasks are added flat into the same section container,
                    // so the visual order is: section name, part header, that part's tasks, next
                    // part header, and so on.
                    for (UnitPerformance part : section.children) {
                        if (!TextUtils.isEmpty(part.name)) {
                            View partView = DensityUtils.inflate(mContext, R.layout.leas_item_unit_answer_analysis_part, sectionLinear, false);
                            TextView partText = partView.findViewById(R.id.tv_unit_part_name);
                            partText.setText(part.name);
                            sectionLinear.addView(partView);//第三层添加
                        }
                        for (UnitPerformance task : part.children) {
                            View taskView = DensityUtils.inflate(mContext, R.layout.leas_item_report_score_new, sectionLinear, false);
                            TextView scoreText = (TextView) taskView.findViewById(R.id.tv_score);
                            TextView taskNameText = (TextView) taskView.findViewById(R.id.tv_task_name);
                            ImageView requiredImage = (ImageView) taskView.findViewById(R.id.iv_required);
                            ImageView rightNextImage = (ImageView) taskView.findViewById(R.id.iv_right_next);
                            View taskStatusView = taskView.findViewById(R.id.view_task_status);
                            taskNameText.setText(task.name);
                            requiredImage.setVisibility(task.required ? View.VISIBLE : View.GONE);
                            taskStatusView.setBackground(UiUtils.getDrawableById(task.completeFlag ? R.drawable.leas_bg_circle_blue : R.drawable.leas_btn_purple_radius));
                            // This is only the default. Every branch below sets the enabled state
                            // again, and rows left disabled do not deliver clicks to the listener.
                            taskView.setEnabled(task.completeFlag && task.taskQuesTotalScore != null);
                            //必做判断
                            if (task.required) {
                                if (task.taskQuesTotalScore == null) {//没有设定分数
                                    scoreText.setText(UiUtils.getStringById(task.completeFlag ? R.string.comm_completed_status_done : R.string.comm_completed_status_none));//已完成 未完成
                                    rightNextImage.setVisibility(View.INVISIBLE);
                                    taskView.setEnabled(false);
                                } else if (task.taskQuesTotalScore == 0) {//0分
                                    scoreText.setText(UiUtils.getStringById(task.completeFlag ? R.string.comm_completed_status_done : R.string.comm_completed_status_none));//已完成 未完成
                                    rightNextImage.setVisibility(task.completeFlag ? View.VISIBLE : View.INVISIBLE);
                                    taskView.setEnabled(task.completeFlag ? true : false);
                                } else {
                                    if (task.completeFlag && task.score != null){
                                        scoreText.setText(StringUtils.formatDecimalValue(task.score));
                                        scoreText.setVisibility(View.VISIBLE);
                                    } else {
                                        scoreText.setText(UiUtils.getStringById(R.string.comm_completed_status_none));//未完成
                                        scoreText.setVisibility(View.VISIBLE);
                                    }
                                    rightNextImage.setVisibility(task.completeFlag ? View.VISIBLE : View.INVISIBLE);
                                    taskView.setEnabled(task.completeFlag ? true : false);
                                }
                            } else {
                                if (task.taskQuesTotalScore == null) {//没有设定分数
                                    scoreText.setText(UiUtils.getStringById(task.completeFlag ? R.string.comm_completed_status_done : R.string.comm_completed_status_none));//已完成 未完成
                                    rightNextImage.setVisibility(View.INVISIBLE);
                                    taskView.setEnabled(false);
                                } else if(task.taskQuesTotalScore == 0){//0分
                                    scoreText.setText(UiUtils.getStringById(task.completeFlag ? R.string.comm_completed_status_done : R.string.comm_completed_status_none));//已完成 未完成
                                    rightNextImage.setVisibility(View.INVISIBLE);
                                    taskView.setEnabled(false);
                                } else {
                                    if (task.completeFlag && task.score != null){
                                        scoreText.setText(StringUtils.formatDecimalValue(task.score));
                                    } else {
                                        scoreText.setText(UiUtils.getStringById(R.string.comm_completed_status_none));//未完成
                                    }
                                    rightNextImage.setVisibility(View.INVISIBLE);
                                    taskView.setEnabled(false);
                                }
                            }
                            // The listener is attached to every task row, but a disabled view does
                            // not run onClick, so only rows enabled above react.
                            taskView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAnswerAnalysis(task);
                                }
                            });
                            sectionLinear.addView(taskView);//第四层添加
                        }
                    }
                }
            }
        };
    }

    @Override
    protected StudentReportDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentReportDetailViewModel.class);
    }

    /**
     * Fills an AnswerAnalysisIntent from the task's node id, name, role and path, plus this
     * screen's course and student ids. It is passed as a serializable under "extra_data_1" to the
     * router host "leat", path "answer_analysis_web_view".
     */
    private void openAnswerAnalysis(UnitPerformance task) {
        UserSession.getUserInfo();

        AnswerAnalysisIntent answerAnalysisIntent = new AnswerAnalysisIntent();
        answerAnalysisIntent.taskId = task.nodeId;
        answerAnalysisIntent.taskName = task.name;
        answerAnalysisIntent.taskRole = task.role;
        answerAnalysisIntent.taskUrl = task.path;
        answerAnalysisIntent.courseId = courseId;
        answerAnalysisIntent.studentId = studentId;

        Router.with(this).host("leat").path("answer_analysis_web_view")
                .putSerializable("extra_data_1", answerAnalysisIntent)
                .forward();
    }
}

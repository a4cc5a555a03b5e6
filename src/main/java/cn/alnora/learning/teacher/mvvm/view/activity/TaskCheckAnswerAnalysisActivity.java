/*
 * Lists one course's units for answer analysis. The base class calls loadData, which asks the view
 * model for the analysis by the intent's courseId. createAdapter then builds a header from the
 * loaded data and one row for each UnitPerformance. A single AnswerAnalysisIntent is shared by the
 * whole screen: the header copies the cycle and course details into it, and a row tap adds that
 * unit's fields. It is then forwarded as "task_info", to the student-analysis screen from the
 * header button or to the unit-analysis screen from a row.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskCheckAnswerAnalysisViewModel;

public class TaskCheckAnswerAnalysisActivity extends BaseRecyclerLoadActivity<TutorialsPerformance, TaskCheckAnswerAnalysisViewModel> {
    private static final String TAG = TaskCheckAnswerAnalysisActivity.class.getSimpleName();

    /**
     * Mutated in place and passed on, so later screens see every field written here.
     */
    private AnswerAnalysisIntent answerIntent;
    private boolean readOnly;

    /**
     * Launches the student answer-analysis screen with the shared intent and the read-only flag.
     */
    private void setupAdapter() {
        Intent intent = new Intent();
        intent.putExtra("task_info", answerIntent);
        intent.putExtra("read_only", readOnly);
        intent.setClass(this, TaskStuAnswerAnalysisActivity.class);
        DensityUtils.startActivity(intent);
    }

    private void addHeaderView(RecyclerView recyclerView) {
        View view = LayoutInflater.from(this).inflate(R.layout.leat_item_check_answer_analysis_head, recyclerView, false);
        TextView textView = view.findViewById(R.id.tv_tutorial_name);
        view.findViewById(R.id.bt_stu_answer_analysis).setOnClickListener(v -> setupAdapter());
        // The cycle dates are copied when the header is built, before any tap, so both forward
        // paths carry them. Without data the existing values stay.
        if (data != null) {
            answerIntent.cycleStart = data.cycleStart;
            answerIntent.cycleEnd = data.cycleEnd;
        }
        // Without baseInfo the course name is blank, and studentsTotal, courseName and instanceId
        // keep whatever the incoming intent had.
        if (data != null && data.baseInfo != null) {
            answerIntent.studentsTotal = data.baseInfo.studentsTotal;
            answerIntent.courseName = data.baseInfo.courseName;
            answerIntent.instanceId = data.baseInfo.instanceId;
            textView.setText(data.baseInfo.courseName);
        } else {
            textView.setText("");
        }
        setHeaderView(view);
    }


    @Override
    protected boolean checkInitBundle(Bundle extras) {
        setCenterTitleRes(R.string.leat_task_check_answer_analysis);
        answerIntent = (AnswerAnalysisIntent) getIntent().getSerializableExtra("task_info");
        readOnly = getIntent().getBooleanExtra("read_only", false);
        // The screen opens only with a task_info extra, since loadData and the header both use
        // this object.
        return answerIntent != null;
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadAnalysis(mode, answerIntent.courseId);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The header is built here and reads data at that moment. data must already be loaded,
        // because the row list comes from data.unitPerformances.
        addHeaderView(recyclerView);
        setRecyclerOverScrollType(2);
        return new CommonAdapter<UnitPerformance>(this, R.layout.leat_item_check_answer_analysis, data.unitPerformances) {
            @Override
            protected void convert(ViewHolder holder, UnitPerformance unitPerformance, int position) {
                // Builds the row label from the caption and the name. Caption "Unit 1" and name
                // "Intro" give "Unit 1  Intro", with two spaces; no caption gives "Intro"; if both
                // are empty the label is "".
                String nameCaption = "";
                if (!TextUtils.isEmpty(unitPerformance.name)) {
                    nameCaption = unitPerformance.name;
                }
                String name = nameCaption;
                if (!TextUtils.isEmpty(unitPerformance.caption)) {
                    name = unitPerformance.caption + "  " + name;
                }
                holder.setText(R.id.tv_unit_name, name);
                holder.setOnClickListener(R.id.fl_bottom_container, v -> {
                    openUnitAnswerAnalysis(unitPerformance);
                });
            }
        };
    }

    @Override
    protected TaskCheckAnswerAnalysisViewModel createViewModel() {
        return new ViewModelProvider(this).get(TaskCheckAnswerAnalysisViewModel.class);
    }

    /**
     * Overwrites the unit fields of the shared intent on each tap, so the last tapped unit is the
     * one sent. The extra is serialised at this point.
     */
    private void openUnitAnswerAnalysis(UnitPerformance unitPerformance) {
        Intent intent = new Intent();
        answerIntent.unitId = unitPerformance.nodeId;
        answerIntent.unitName = unitPerformance.name;
        answerIntent.unitCaption = unitPerformance.caption;
        intent.putExtra("task_info", answerIntent);
        intent.setClass(this, TaskUnitAnswerAnalysisActivity.class);
        DensityUtils.startActivity(intent);
    }
}

/*
 * Lists the students of one exercise, taken from the launching intent, with each student's score
 * and peer-evaluation mark. A tap opens score or evaluation details through the view model.
 * Loading is delegated to the view model's onRefreshed, and the adapter shows the noSubmitList of
 * the base class's data.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestEvaluationDetailViewModel;

public class AssignmentTestEvaluationDetailActivity extends BaseRecyclerLoadActivity<AssignmentTestDetailInfo, AssignmentTestEvaluationDetailViewModel> {

    private static final String TAG = AssignmentTestEvaluationDetailActivity.class.getSimpleName();
    private AssignmentTestInfo.Exercises exercise;

    @Override
    protected void loadData(int mode) {
        viewModel.onRefreshed(mode);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The adapter is given data.noSubmitList as its list, so rows come from that list of the
        // loaded data.
        return new CommonAdapter<AssignmentTestDetailInfo.StuExam>(this, R.layout.tst_item_assignment_evaluation_detail, data.noSubmitList) {
            @Override
            protected void convert(ViewHolder holder, AssignmentTestDetailInfo.StuExam stuExam, int position) {
                // When a number exists it is appended after two spaces. A name longer than ten
                // characters is cut to its first ten plus "..." only when a number follows, so a
                // 12-character name with number 7 shows as ten characters, "..." and then two
                // spaces and 7.
                String student = TextUtils.isEmpty(stuExam.num) ? "" : "  "+stuExam.num;
                String realName = stuExam.realName;
                if(realName.length() > 10 && !TextUtils.isEmpty(stuExam.num)) {
                    realName = realName.substring(0, 10) + "...";
                }
                holder.setText(R.id.tv_test_detail_name, realName+student);
                // A missing score shows "--", and peerEvaluationState 1 shows a tick.
                holder.setText(R.id.tv_score, TextUtils.isEmpty(stuExam.score) ? "--" : stuExam.score);
                holder.setText(R.id.tv_evaluation, stuExam.peerEvaluationState == 1 ? "√" : "--");

                // A tap on the score does nothing without a score. Without a scoreTaskStudentId it
                // shows a not-completed toast; otherwise it opens mode 1.
                holder.setOnClickListener(R.id.ll_score, v -> {
                    if(TextUtils.isEmpty(stuExam.score)) {
                        return;
                    }
                    if(TextUtils.isEmpty(stuExam.scoreTaskStudentId)) {
                        showToast(getString(R.string.tst_assignment_test_detail_student_not_complete_test));
                    } else {
                        viewModel.openEvaluation(exercise, stuExam, 1);
                    }
                });
                // A tap on the evaluation always opens mode 2, with no checks.
                holder.setOnClickListener(R.id.ll_evaluation, v -> {
                    viewModel.openEvaluation(exercise, stuExam, 2);
                });
            }
        };
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        exercise = (AssignmentTestInfo.Exercises) getIntent().getSerializableExtra("extra_data_1");
        if(exercise == null) return false;

        setCenterTitle(getString(R.string.tst_assignment_test_detail_title));
        return super.checkInitBundle(bundle);
    }
    @Override
    protected AssignmentTestEvaluationDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(AssignmentTestEvaluationDetailViewModel.class);
    }


}

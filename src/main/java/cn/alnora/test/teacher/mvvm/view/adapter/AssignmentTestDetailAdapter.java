/*
 * Binds each student's exam row in an assignment's detail list. It rounds the card corners of the
 * first and last rows so the list looks like one card, and shows the header only on the first row.
 * It picks one badge per row: new, recommended or redo. When the exercise is peer-evaluated
 * writing it shows a machine/teacher score layout; otherwise it shows a score and member-count
 * layout. The exercise, role and view model come from the constructor and are shared by every row.
 * For roles 0 and 1 only, a tap either opens evaluation through the view model or starts the exam
 * detail activity.
 */
package cn.alnora.test.teacher.mvvm.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.view.activity.AssignmentTestExamDetailActivity;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestEvaluationDetailViewModel;

import java.util.Date;
import java.util.List;

public class AssignmentTestDetailAdapter extends CommonAdapter<AssignmentTestDetailInfo.StuExam> {

    private static final String TAG = AssignmentTestDetailAdapter.class.getSimpleName();

    /**
     * Shared by all rows. Its peerEvaluationFlag and type together choose both the score layout
     * and the tap path, so both must agree with what bindItem shows.
     */
    private AssignmentTestInfo.Exercises exercises;
    private AssignmentTestEvaluationDetailViewModel viewModel;
    /**
     * Compared against 0, 1 and 2. Role 2 gets the redo deadline line and badge and hides the
     * writing scores, and only roles 0 and 1 respond to taps.
     */
    private int role;

    public AssignmentTestDetailAdapter(Context context, AssignmentTestEvaluationDetailViewModel assignmentTestEvaluationDetailViewModel, int layoutId, int role, AssignmentTestInfo.Exercises exercises, List<AssignmentTestDetailInfo.StuExam> list) {
        super(context, layoutId, list);
        this.viewModel = assignmentTestEvaluationDetailViewModel;
        this.role = role;
        this.exercises = exercises;
    }

    @Override
    protected void bindItem(ViewHolder holder, AssignmentTestDetailInfo.StuExam obj, int position) {
        CommonRadiusCardView cardContainer = (CommonRadiusCardView) holder.getView(R.id.crcv_container);
        // The cast expects the card's params to be RecyclerView.LayoutParams, which holds when the
        // card is the row's root view; with another root it throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) cardContainer.getLayoutParams();
        int topLeftRadius = 0;
        int bottomLeftRadius = 0;
        int topRightRadius = 0;
        int bottomRightRadius = 0;

        // Corners start at zero on every bind because holders are recycled and would otherwise
        // keep the rounding of the row they showed before.
        if (position == 0) {
            topLeftRadius = UiUtils.dpToPx(11);
            topRightRadius = UiUtils.dpToPx(11);
            layoutParams.topMargin = UiUtils.dpToPx(10);
        } else {
            // The margin is reset explicitly because a recycled holder may still carry the 10dp
            // top margin from position 0.
            layoutParams.topMargin = 0;
        }

        // In a one-item list position 0 is also the last position, so that row gets all four
        // corners at 11dp.
        if (position == mDatas.size() - 1) {
            bottomLeftRadius = UiUtils.dpToPx(11);
            bottomRightRadius = UiUtils.dpToPx(11);
        }
        cardContainer.setLayoutParams(layoutParams);
        cardContainer.setRadii(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);

        holder.setText(R.id.tv_test_detail_name, obj.realName);
        holder.setText(R.id.tv_test_detail_num, obj.num);

        holder.setVisible(R.id.rl_header, position == 0);

        TextView recommText = (TextView) holder.getView(R.id.tv_recomm);
        // The redo deadline line appears only when canRedo is 3 and the role is 2. Every other
        // case hides it, so recycled rows don't keep the line.
        if (obj.canRedo == 3 && role == 2) {
            holder.setVisible(R.id.tv_redo, true);
            String endTime = "";
            // An empty endTime leaves the formatted deadline blank. A non-empty value is read as
            // epoch milliseconds, and non-numeric text throws NumberFormatException.
            if (!TextUtils.isEmpty(obj.endTime)) {
                Date date = new Date(Long.valueOf(obj.endTime));
                endTime = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm");
            }
            holder.setText(R.id.tv_redo, String.format(mContext.getString(R.string.tst_assignment_test_detail_re_do_end_time), endTime));
        } else {
            holder.setVisible(R.id.tv_redo, false);
        }
        // Badge precedence is new (isNewAdded 2), then recommended (isRecomm 1), then redo. A new
        // row that can also be redone shows only the new badge, while the redo deadline line above
        // still appears. Each branch sets typeface, colour and background in full because recycled
        // views keep the previous style.
        if (obj.isNewAdded == 2) {
            recommText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
            recommText.setTextColor(UiUtils.getColor(R.color.base_text_h3_red));
            recommText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend_red));
            recommText.setText(mContext.getString(R.string.tst_assignment_test_detail_assignment_new));
            recommText.setVisibility(View.VISIBLE);
        } else if (obj.isRecomm == 1) {
            recommText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            recommText.setTextColor(UiUtils.getColor(R.color.tst_green_recommend));
            recommText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend));
            recommText.setText(mContext.getString(R.string.tst_assignment_test_detail_assignment_recommend));
            recommText.setVisibility(View.VISIBLE);
        } else if (obj.canRedo == 3 && role == 2) {
            recommText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            recommText.setTextColor(UiUtils.getColor(R.color.base_colorPrimary));
            recommText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend_blue));
            recommText.setText(mContext.getString(R.string.tst_assignment_test_detail_assignment_redo));
            recommText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so row layout doesn't shift
            // between rows with and without a badge.
            recommText.setVisibility(View.INVISIBLE);
        }

        // Peer-evaluated writing (flag 1 and type 1) compares machine and teacher scores. The
        // version tag shows only when answerVersion is non-null.
        if (exercises.peerEvaluationFlag == 1 && exercises.type == 1) {
            holder.setVisible(R.id.tv_version, obj.answerVersion != null);
            holder.setVisible(R.id.ll_writing_container, role != 2);
            holder.setVisible(R.id.ll_assignment_container, false);
            holder.setVisible(R.id.tv_member_title, true);
            holder.setText(R.id.tv_member_title, mContext.getString(R.string.tst_assignment_test_detail_machine_mark));
            holder.setText(R.id.tv_score_title, mContext.getString(R.string.tst_assignment_test_detail_teacher_mark));
            holder.setText(R.id.tv_version, "V" + obj.answerVersion);
            holder.setText(R.id.tv_machine_score, StringUtils.formatDecimalValue(obj.machineScore));
            holder.setText(R.id.tv_teacher_score, StringUtils.formatDecimalValue(obj.tchScore));
        } else {
            holder.setVisible(R.id.tv_version, false);
            holder.setVisible(R.id.ll_writing_container, false);
            holder.setVisible(R.id.ll_assignment_container, true);

            holder.setText(R.id.tv_member_title, mContext.getString(R.string.tst_assignment_test_detail_group_member));
            holder.setText(R.id.tv_score_title, mContext.getString(R.string.tst_assignment_test_detail_stu_score));
            // "--" is shown when the score is empty or status is 0 or 1. Otherwise the string is
            // parsed as a double, so a non-numeric score throws NumberFormatException.
            holder.setText(R.id.tv_test_detail_score,
                    TextUtils.isEmpty(obj.score) || obj.status == 0 || obj.status == 1 ? "--" : StringUtils.formatDecimalValue(Double.valueOf(obj.score)));

            // The member count appears for group entries (obj.type 4) or when peer evaluation is
            // both flagged and enabled. A null membersNum shows empty text.
            if (obj.type == 4 || (exercises.peerEvaluationFlag == 1 && exercises.peerEvaluationEnable == 1)) {
                holder.setVisible(R.id.ll_members_count, true);
                holder.setVisible(R.id.tv_member_title, true);
                holder.setText(R.id.tv_member_count, obj.membersNum != null ? String.valueOf(obj.membersNum) : "");
            } else {
                holder.setVisible(R.id.ll_members_count, false);
            }
        }

        // The listener is replaced on every bind, so it captures the entry this holder currently
        // displays.
        holder.setOnClickListener(R.id.rl_questions_container, view -> {
            if (role != 0 && role != 1) {
                return;
            }
            if (exercises.peerEvaluationFlag == 1 && exercises.type == 1) {
                // With no scoreTaskStudentId there is nothing to evaluate, so a toast is shown
                // instead of calling the view model.
                if (TextUtils.isEmpty(obj.scoreTaskStudentId)) {
                    UiUtils.showToastOnMainThread(
                            UiUtils.getStringById(R.string.tst_assignment_test_detail_student_not_complete_test));
                } else {
                    viewModel.openEvaluation(exercises, obj, 1);
                }
            } else {
                Intent intent = new Intent();
                // The exercise and the student entry travel under the keys extra_data_1 and
                // extra_data_2, which the exam detail activity must read with the same keys.
                intent.putExtra("extra_data_1", exercises);
                intent.putExtra("extra_data_2", obj);
                intent.setClass(mContext, AssignmentTestExamDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
    }
}

/*
 * Binds each exercise card in the teacher's assignment list. A card shows the title, type label,
 * course, class, teacher, pending count, a start-to-end deadline and a submitted/total count with
 * the submitted part styled. A "more" button rebuilds and shows a popup whose reset-deadline and
 * do-again entries depend on the exercise's status, control type, peer-evaluation flag and type.
 * Deleting asks for confirmation twice before the view model's closeAssignment runs. Tapping the
 * card opens the detail screen for list types 1 and 2, and otherwise opens the edit screen unless
 * peer evaluation is flagged.
 */
package cn.alnora.test.teacher.mvvm.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.ShadowPopupWindow;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.view.activity.AssignmentTestDetailActivity;
import cn.alnora.test.teacher.mvvm.view.activity.AssignmentTestEditActivity;
import cn.alnora.test.teacher.mvvm.view.activity.AssignmentTestResetActivity;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestListViewModel;

import java.util.Date;
import java.util.List;

public class AssignmentTestListAdapter extends CommonAdapter<AssignmentTestInfo.Exercises> {

    private static final String TAG = AssignmentTestListAdapter.class.getSimpleName();

    private AssignmentTestListViewModel viewModel;
    private int listType;
    /**
     * Passed unchanged to AssignmentTestResetActivity when the reset-deadline entry is chosen; the
     * do-again entry starts it without this value.
     */
    private long resetTime;
    /**
     * Rebuilt together with the view fields below on every showMorePopup call, so they always
     * refer to the popup shown most recently.
     */
    private ShadowPopupWindow morePopup;

    private TextView deleteText;
    private TextView resetText;
    private View divider1;
    private View divider2;
    private TextView doAgainText;

    public AssignmentTestListAdapter(Context context, int layoutId, AssignmentTestListViewModel assignmentTestListViewModel,
                                     int listType, long resetTime, List<AssignmentTestInfo.Exercises> list) {
        super(context, layoutId, list);
        this.viewModel = assignmentTestListViewModel;
        this.listType = listType;
        this.resetTime = resetTime;
    }

    @Override
    protected void bindItem(ViewHolder holder, AssignmentTestInfo.Exercises obj, int position) {
        holder.setText(R.id.tv_total_test_title, obj.title);
        holder.setText(R.id.tv_total_test_time, getTypeLabel(obj));
        holder.setText(R.id.tv_total_test_course_name, obj.courseName);
        holder.setText(R.id.tv_total_test_target, obj.className);
        // The evaluation icon needs both peerEvaluationFlag and peerEvaluationEnable equal to 1.
        holder.setVisible(R.id.iv_evaluation, obj.peerEvaluationFlag == 1 && obj.peerEvaluationEnable == 1);

        // A missing teacher name becomes empty text, so the title prefix appears alone.
        String tchName = TextUtils.isEmpty(obj.tchName) ? "" : obj.tchName;
        holder.setText(R.id.tv_total_test_teacher, UiUtils.getStringById(R.string.tst_assignment_test_publish_teacher_title) + tchName);
        holder.setText(R.id.tv_to_read_num, "" + obj.toReadOverNum);

        String deadlineText;
        // Type 2 uses the test deadline wording; every other type uses the homework wording.
        int deadlineId = obj.type == 2 ? R.string.tst_assignment_test_deadline : R.string.tst_assignment_test_homework_deadline;
        String deadlineTitle = UiUtils.getStringById(deadlineId);
        // If either time is missing the card shows the manual-end text. Otherwise both strings are
        // read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm" around the "to" string.
        if (TextUtils.isEmpty(obj.endTime) || TextUtils.isEmpty(obj.startTime)) {
            deadlineText = deadlineTitle + UiUtils.getStringById(R.string.tst_assignment_test_end_by_manual);
        } else {
            deadlineText = deadlineTitle + DateUtils.formatDate(new Date(Long.valueOf(obj.startTime)), "yyyy-MM-dd HH:mm")
                    + UiUtils.getStringById(R.string.tst_assignment_test_to)
                    + DateUtils.formatDate(new Date(Long.valueOf(obj.endTime)), "yyyy-MM-dd HH:mm");
        }
        holder.setText(R.id.tv_total_test_deadline, deadlineText);

        TextView view = (TextView) holder.getView(R.id.tv_submitted_num);
        String submitNum = String.valueOf(obj.submitNum);
        String totalNum = String.valueOf(obj.totalNum);
        SpannableString spannableString = new SpannableString(submitNum + "/" + totalNum);
        // The span covers only the submitted digits. For 12 of 30 the text is "12/30" and
        // characters 0 to 2 take the comm_primary_color style.
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.comm_primary_color), 0, submitNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString, TextView.BufferType.SPANNABLE);

        RelativeLayout view1 = (RelativeLayout) holder.getView(R.id.ll_do_again);
        holder.getView(R.id.line);

        // The listener is set per bind, so the popup acts on the exercise this holder currently
        // shows.
        view1.setOnClickListener(v -> showMorePopup(obj, v));

        holder.setOnClickListener(R.id.rl_test, v -> {
            Intent intent = new Intent();

            // List types 1 and 2 open the read-only detail screen. Other list types open the
            // editor, except for peer-evaluation exercises, where the tap does nothing.
            if (listType == 1 || listType == 2) {
                intent.putExtra("extra_data_1", obj);
                intent.setClass(mContext, AssignmentTestDetailActivity.class);
                mContext.startActivity(intent);
            } else {
                if (obj.peerEvaluationFlag == 1) {
                    return;
                }
                intent.putExtra("extra_data_1", obj);
                intent.setClass(mContext, AssignmentTestEditActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Inflates a fresh popup layout with no parent on every call, so visibility and listeners set
     * in showMorePopup never leak between exercises.
     */
    private void initPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tst_item_assignment_test_pop, null);
        resetText = (TextView) view.findViewById(R.id.tv_reset_deadline);
        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        divider1 = view.findViewById(R.id.view_line1);
        divider2 = view.findViewById(R.id.view_line2);
        doAgainText = (TextView) view.findViewById(R.id.tv_do_again);
        morePopup = new ShadowPopupWindow.Builder()
                .setContentView(view)
                .build();
    }

    private void showMorePopup(AssignmentTestInfo.Exercises exercises, View view) {
        initPopup();

        // The reset-deadline entry needs status 1 plus either a non-zero ctrlType or the
        // peer-evaluation flag. For example, status 1 with ctrlType 0 and flag 0 hides it.
        if (exercises.status == 1 && (exercises.ctrlType != 0 || exercises.peerEvaluationFlag == 1)) {
            divider1.setVisibility(View.VISIBLE);
            resetText.setVisibility(View.VISIBLE);
        } else {
            divider1.setVisibility(View.GONE);
            resetText.setVisibility(View.GONE);
        }

        // Do-again needs a non-zero status and no peer-evaluation flag. Type 4 gets the group
        // wording and the rest get the all-students wording. The delete entry's visibility is not
        // changed here.
        if (exercises.status != 0 && !(exercises.peerEvaluationFlag == 1)) {
            divider2.setVisibility(View.VISIBLE);
            doAgainText.setVisibility(View.VISIBLE);
            doAgainText.setText(UiUtils.getStringById(exercises.type == 4 ?
                    R.string.tst_assignment_test_do_again_group :
                    R.string.tst_assignment_test_do_again_all));
        } else {
            divider2.setVisibility(View.GONE);
            doAgainText.setVisibility(View.GONE);
        }

        // Each entry dismisses the popup before acting, so the popup isn't left open over the next
        // screen or dialog.
        resetText.setOnClickListener(v -> {
            morePopup.dismiss();
            AssignmentTestResetActivity.start(mContext, exercises, resetTime);
        });

        deleteText.setOnClickListener(v -> {
            morePopup.dismiss();
            showDeleteHomeworkDialog(v, exercises);
        });

        doAgainText.setOnClickListener(v -> {
            morePopup.dismiss();
            AssignmentTestResetActivity.start(mContext, exercises);
        });

        morePopup.showAsDropDown(view);
    }

    /**
     * Second confirmation; only confirming here calls closeAssignment on the view model.
     */
    private void showRedeleteHomeworkDialog(View v, AssignmentTestInfo.Exercises obj) {
        new CommonAlertDialog(v.getContext())
                .setBoldContent(String.format(UiUtils.getStringById(R.string.tst_assignment_test_re_delete_homework_tip), obj.title))
                .disableCancel()
                .setConfirmListener(view -> viewModel.closeAssignment(obj)).show();
    }


    /**
     * First confirmation; confirming opens the second dialog instead of deleting, so a deletion
     * takes two confirms.
     */
    private void showDeleteHomeworkDialog(View v, AssignmentTestInfo.Exercises obj) {
        new CommonAlertDialog(v.getContext())
                .setBoldContent(String.format(UiUtils.getStringById(R.string.tst_assignment_test_delete_homework_tip), obj.title))
                .disableCancel()
                .setConfirmListener(view -> showRedeleteHomeworkDialog(v, obj)).show();
    }

    /**
     * Maps type 1 to personal, 2 to a time-limit label, 3 and 4 to their labels, and any other
     * value to empty text. For type 2 a limit of 45 gives the time title, "45" and the minute
     * string, while a null or non-positive limit shows "--" in place of the number.
     */
    private String getTypeLabel(AssignmentTestInfo.Exercises exercises) {
        if (exercises.type == 1) {
            return UiUtils.getStringById(R.string.tst_assignment_test_type_personage);
        } else if (exercises.type == 2) {
            if (exercises.exerciseTimeLimit == null || exercises.exerciseTimeLimit <= 0) {
                return UiUtils.getStringById(R.string.tst_assignment_test_time)
                        + "--" + UiUtils.getStringById(R.string.tst_assignment_test_minute);
            } else {
                return UiUtils.getStringById(R.string.tst_assignment_test_time) + exercises.exerciseTimeLimit
                        + UiUtils.getStringById(R.string.tst_assignment_test_minute);
            }
        } else if (exercises.type == 3) {
            return UiUtils.getStringById(R.string.tst_assignment_test_type_ut);
        } else if (exercises.type == 4) {
            return UiUtils.getStringById(R.string.tst_assignment_test_type_group);
        }

        return "";
    }
}

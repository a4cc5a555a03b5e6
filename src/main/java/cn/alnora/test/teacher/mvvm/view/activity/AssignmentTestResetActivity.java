/*
 * Lets a teacher either move an exercise's deadline (and, when peer evaluation is on, its
 * peer-evaluation start), or pick students or groups and a new deadline for a redo, depending on
 * the mode passed in the launch intent. The static start overloads pack the exercise, the mode and
 * a server time into extras, and checkInitBundle reads them back. createContentView2 binds the
 * rows and then shows the ones the mode needs. Student picks come back through onActivityResult,
 * and date picks are stored in fields that canConfirm and hasTimeConflict read. submit uses the
 * exercise's stored millisecond strings for any time the user left unchanged, then calls the view
 * model.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bytedance.applog.q.a_2;

import java.util.ArrayList;
import java.util.Date;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.TimePickerHelper;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.commonsdk.weight.picker.DateTimePickerDialog;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestResetViewModel;

public class AssignmentTestResetActivity extends BaseActivity<AssignmentTestResetViewModel> implements View.OnClickListener {
    private CommonSettingItemView chooseTitleItem, startTimeItem, endTimeItem, evaluationTimeItem;   //选择title   开始时间   结束时间   互评所在时间
    private TextView confirmButton;  //确认

    private AssignmentTestInfo.Exercises exercises;  //测试详情
    private ArrayList<Long> studentIds, groupIds, selectedStudentIds; //分组中选中的学生ids、小组ids、选中的学生ids
    /**
     * Each stays null until a picker accepts a date; null means "keep the exercise's stored
     * value", and submit, resetWithoutTime and hasTimeConflict fall back to the stored time.
     */
    private Date redoDeadline, evaluationTime, testEndTime;  //截止时间、互评时间、测试结束时间(仅用于重启测试)
    private int redoStudentCount;  //补做的学生的数量
    /**
     * The value is read from the intent and defaults to 0 if the extra is absent; every branch
     * tests only for MODE_DEADLINE, so any other value takes the redo path.
     */
    private int mode; //使用模式  1：重新设置测试的截止时间；  2：重新补做作业/测试
    private boolean peerEvaluationEnabled, evaluationStarted;  //是否开启了互评  互评是否已经开始

    /**
     * Kept only for the redo-deadline picker; the other pickers are built and shown without being
     * stored.
     */
    private DateTimePickerDialog pickerDialog;
    private static final String TAG = AssignmentTestResetActivity.class.getSimpleName();
    public static final int MODE_REDO = 2;
    public static final int MODE_DEADLINE = 1;

    /**
     * Returning false when the exercise extra is missing stops setup. The title depends on the
     * mode: mode 1 with type 2 uses the test-deadline string and any other type the assignment
     * one; otherwise type 4 uses the group-redo string and any other type the all-redo string.
     */
    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        exercises = (AssignmentTestInfo.Exercises) getIntent().getSerializableExtra("extra_data_1");
        mode = getIntent().getIntExtra("extra_data_2", 0);
        long evaluationStartTime = getIntent().getLongExtra("extra_data_3", 0);
        if (exercises == null) {
            return false;
        }
        //判断互评是否已经开始了
        if (!TextUtils.isEmpty(exercises.peerEvaluationStartTime)) {
            // Compares the server time from the launch intent with the stored peer start, both in
            // ms: 1,700,000,000,000 against 1,699,999,000,000 gives true. The redo overload of
            // start passes 0, so the result is false for any positive stored start.
            evaluationStarted = evaluationStartTime >= Long.valueOf(exercises.peerEvaluationStartTime);
        }
        // Peer evaluation counts as enabled only when both flags equal 1; this decides whether
        // submit sends a peer time and which rule hasTimeConflict uses.
        peerEvaluationEnabled = exercises.peerEvaluationFlag == 1 && exercises.peerEvaluationEnable == 1;
        setCenterTitle(getString(mode == 1 ? exercises.type == 2 ? R.string.tst_assignment_test_reset_test_deadline : R.string.tst_assignment_test_reset_assignment_deadline : exercises.type == 4 ? R.string.tst_assignment_test_do_again_group : R.string.tst_assignment_test_do_again_all));
        return super.checkInitBundle(bundle);
    }

    /**
     * Ignores a missing intent, a result other than RESULT_OK, and any request code other than
     * 1001 (individual students) or 1002 (groups). extra_data_3 is the number of picked students
     * whose canRedo is 2, and it later decides whether submit asks for confirmation first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode != 1001 && requestCode != 1002) {
            return;
        }
        //是否为全选状态
        boolean selectedAll = data.getBooleanExtra("extra_data_2", false);
        redoStudentCount = data.getIntExtra("extra_data_3", 0);
        if (requestCode == 1001) {
            // 普通作业测试
            selectedStudentIds = (ArrayList<Long>) data.getSerializableExtra("extra_data_1");
            // The ids must be stored before this call, because canConfirm reads them.
            confirmButton.setEnabled(canConfirm());
            if (selectedAll) {
                chooseTitleItem.setRightText(getString(R.string.tst_assignment_test_reset_student_all));
            } else {
                // Shows the count of picked ids when not all were chosen; for example, three ids
                // put 3 into the format string.
                chooseTitleItem.setRightText(String.format(getString(R.string.tst_assignment_test_reset_student_num), selectedStudentIds.size()));
            }
        } else if (requestCode == 1002) {
            //分组作业
            groupIds = (ArrayList<Long>) data.getSerializableExtra("extra_data_1");
            // Group results carry both the group ids and the student ids; canConfirm accepts
            // either one being non-empty.
            studentIds = (ArrayList<Long>) data.getSerializableExtra("extra_data_4");
            int groupNum = data.getIntExtra("extra_data_5", 0);
            confirmButton.setEnabled(canConfirm());
            if (selectedAll) {
                chooseTitleItem.setRightText(getString(R.string.tst_assignment_test_reset_student_all));
            } else {
                chooseTitleItem.setRightText(String.format(getString(R.string.tst_assignment_test_reset_group_num), groupNum));
            }
        }
    }

    //判断当前是否可以重做/重设作业时间
    private boolean canConfirm() {
        // Needs a deadline, either a picked redo deadline or a stored end time. Type 4 then needs
        // at least one group or student id, and other types need at least one selected student.
        // For example, type 1 with an end time set but nothing picked returns false.
        if (redoDeadline == null && TextUtils.isEmpty(exercises.endTime)) {
            return false;
        }
        if (exercises.type == 4) {
            if ((groupIds != null && groupIds.size() > 0) || (studentIds != null && studentIds.size() > 0)) {
                return true;
            }
        } else {
            return selectedStudentIds != null && selectedStudentIds.size() > 0;
        }
        return false;
    }

    /**
     * Each branch first checks ClickUtils.isFastClick with that row's id, so a rapid second tap is
     * dropped instead of opening a second picker or sending a second request.
     */
    @Override
    public void onClick(View view) {
        a_2.a(view);
        if (view.getId() == R.id.csiv_choose_title) {
            if (ClickUtils.isFastClick(R.id.csiv_choose_title)) {
                return;
            }
            if (exercises.type != 4) {
                // Passes the current selection so the list reopens with it ticked; the result
                // arrives in the 1001 branch of onActivityResult.
                ChooseStudentActivity.start(this, exercises, selectedStudentIds,1001);
            }
        } else if (view.getId() == R.id.csiv_test_end_time) {
            if (ClickUtils.isFastClick(R.id.csiv_test_end_time)) {
                return;
            }
            //重新设置作业时间
            if (mode == MODE_DEADLINE) {
                showTestEndTimePicker();
            } else {
                //补做
                showRedoDeadlinePicker();
            }
        } else if (view.getId() == R.id.csiv_evaluation_time) {
            if (ClickUtils.isFastClick(R.id.csiv_evaluation_time)) {
                return;
            }
            showEvaluationTimePicker();
        } else if (view.getId() == R.id.tv_confirm) {
            if (ClickUtils.isFastClick(R.id.tv_confirm)) {
                return;
            }
            submit();
        }
    }

    //确认提交
    private void submit() {
        //重新设置时间
        if (mode == MODE_DEADLINE) {
            // Stays 0 when peer evaluation is off, so no peer time is sent.
            long evaluationTimes = 0;
            if (peerEvaluationEnabled) {
                // An unpicked evaluation time falls back to the stored peer start string, parsed
                // as ms.
                evaluationTimes = evaluationTime == null ? Long.valueOf(exercises.peerEvaluationStartTime) : evaluationTime.getTime();
            }
            // The end time works the same way; if only the evaluation time was changed, the stored
            // end time is resent unchanged.
            viewModel.resetAttempt(exercises, testEndTime == null ? Long.valueOf(exercises.endTime) : testEndTime.getTime(), evaluationTimes);
        } else {
            //补做
            if (redoStudentCount > 0) {
                // A positive count means some picked students have canRedo 2, so the user confirms
                // before the request is sent.
                showRedoConfirmDialog();
            } else {
                resetWithoutTime();
            }
        }
    }

    //调用补做接口
    private void resetWithoutTime() {
        // Type 4 sends both student and group ids; other types send only the selected student ids.
        // Either way the deadline is the picked one, or the stored end time if none was picked.
        if (exercises.type == 4) {
            viewModel.resetStudentGroups(exercises, redoDeadline == null ? Long.valueOf(exercises.endTime) : redoDeadline.getTime(), studentIds, groupIds);
        } else {
            viewModel.resetStudents(exercises, redoDeadline == null ? Long.valueOf(exercises.endTime) : redoDeadline.getTime(), selectedStudentIds);
        }
    }

    //补做前的提示
    private void showRedoConfirmDialog() {
        // The count goes into the group or student tip first, and that tip is then placed into the
        // outer message; the request is sent only from the confirm listener.
        String countTip = String.format(getString(exercises.type == 4 ? R.string.tst_assignment_test_reset_redo_dialog_group_tip : R.string.tst_assignment_test_reset_redo_dialog_student_tip), redoStudentCount);
        CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setMessage(String.format(getString(R.string.tst_assignment_test_reset_redo_dialog_tip), countTip), false).setupButtons().setOnConfirmListener(v -> {
            resetWithoutTime();
        }).show();
    }

    //设置作业测试的截止时间
    private void showTestEndTimePicker() {
        // The picker opens preset to any earlier pick. A date before the server time, or one that
        // hasTimeConflict rejects against the current evaluation time, is refused with a toast and
        // nothing is stored. Confirm is enabled directly because deadline mode needs no student
        // choice.
        TimePickerHelper.createDatePickerWithTitle(this, getString(R.string.tst_assignment_test_reset_please_select_end_time), testEndTime, (date, view) -> {
            if (date.getTime() < AppConfigManager.getInstance().getServerTime()) {
                showToast(UiUtils.getStringById(R.string.tst_assignment_test_edit_end_time_tip1));
                return;
            }
            if (hasTimeConflict(date, evaluationTime)) {
                showToast(getString(R.string.tst_assignment_test_reset_time_conflict));
                return;
            }
            testEndTime = date;
            endTimeItem.setRightText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"));
            confirmButton.setEnabled(true);
        }).build().showPicker();
    }

    //设置补做的截止时间
    private void showRedoDeadlinePicker() {
        // Redo deadlines are checked only against the server time, with no peer-time check.
        // Confirm goes through canConfirm because redo also needs students or groups.
        pickerDialog = TimePickerHelper.createDatePickerWithTitle(this,
                getString(exercises.type == 2 ? R.string.tst_assignment_test_reset_redo_test_dialog_title : R.string.tst_assignment_test_reset_redo_assignment_dialog_title),
                redoDeadline, (date, view) -> {
                    if (date.getTime() < AppConfigManager.getInstance().getServerTime()) {
                        showToast(UiUtils.getStringById(R.string.tst_assignment_test_edit_end_time_tip1));
                        return;
                    }
                    redoDeadline = date;
                    endTimeItem.setRightText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"));
                    confirmButton.setEnabled(canConfirm());
                }).setSubTitle(getString(R.string.tst_assignment_test_reset_redo_assignment_dialog_sub_title)).build();
        pickerDialog.showPicker();
    }

    //判断当前的时间是否存在冲突（需要判断是否创建了互评）
    private boolean hasTimeConflict(Date endTime, Date peerTime) {
        // Returns true when the times conflict. Without peer evaluation, the end must be strictly
        // after the start, and a null end counts as a conflict. With peer evaluation, two nulls
        // mean no change; otherwise a missing side comes from the stored strings, and the times
        // are valid only when start < peer < end. For example, start 1000, peer 2000 and end 3000
        // give false, while an end of 1500 gives true.
        long start = Long.valueOf(exercises.startTime);
        if (!peerEvaluationEnabled) {
            //没有开启互评
            if (endTime != null) {
                if (start < endTime.getTime()) {
                    return false;
                }
                return true;
            }
            //没有设置结束时间  或者  设置的结束时间不晚于开始时间
            return true;
        } else {
            if (endTime == null && peerTime == null) {
                return false;
            }
            long end = endTime == null ? Long.valueOf(exercises.endTime) : endTime.getTime();
            long peer = peerTime == null ? Long.valueOf(exercises.peerEvaluationStartTime) : peerTime.getTime();
            if (start < peer && end > peer) {
                return false;
            }
            return true;
        }
    }

    //设置作业补做的时间
    public static void start(Context context, AssignmentTestInfo.Exercises exercises, long serverTime, int mode) {
        // A null context makes the call do nothing; the three extras match the keys read in
        // checkInitBundle.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AssignmentTestResetActivity.class);
        intent.putExtra("extra_data_1", exercises);
        //1：重新设置截止时间 2：补做
        intent.putExtra("extra_data_2", mode);
        //服务器当前时间 ms
        intent.putExtra("extra_data_3", serverTime);
        context.startActivity(intent);
    }

    //重新设置作业测试的时间
    public static void start(Context context, AssignmentTestInfo.Exercises exercises, long serverTime) {
        // The deadline entry point passes the real server time so checkInitBundle can tell whether
        // peer evaluation has begun.
        start(context, exercises, serverTime, MODE_DEADLINE);
    }

    //作业测试补做
    public static void start(Context context, AssignmentTestInfo.Exercises exercises) {
        // The redo entry point passes 0 as the server time.
        start(context, exercises, 0, MODE_REDO);
    }


    /**
     * All five views share this activity's onClick, which tells them apart by id.
     */
    private void bindViews(View view) {
        chooseTitleItem = view.findViewById(R.id.csiv_choose_title);
        startTimeItem = view.findViewById(R.id.csiv_test_start_time);
        endTimeItem = view.findViewById(R.id.csiv_test_end_time);
        evaluationTimeItem = view.findViewById(R.id.csiv_evaluation_time);
        confirmButton = view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        chooseTitleItem.setOnClickListener(this);
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
        evaluationTimeItem.setOnClickListener(this);
    }

    private void initData() {
        // Deadline mode shows a read-only start time (arrow hidden), hides the student chooser,
        // and shows the evaluation row only when peer evaluation is enabled. Redo mode hides the
        // start and evaluation rows and shows the chooser. Stored ms strings are formatted as
        // yyyy-MM-dd HH:mm, and empty strings show as blank.
        if (mode == MODE_DEADLINE) {
            //重新设置时间
            chooseTitleItem.setItemName(getString(R.string.tst_assignment_test_reset_deadline_student));
            startTimeItem.setItemName(getString(R.string.tst_assignment_test_reset_start_time));
            startTimeItem.setRightText(TextUtils.isEmpty(exercises.startTime) ? "" : DateUtils.formatDate(new Date(Long.valueOf(exercises.startTime)), "yyyy-MM-dd HH:mm"));
            endTimeItem.setItemName(getString(R.string.tst_assignment_test_reset_end_time));
            endTimeItem.setRightText(TextUtils.isEmpty(exercises.endTime) ? "" : DateUtils.formatDate(new Date(Long.valueOf(exercises.endTime)), "yyyy-MM-dd HH:mm"));
            //不显示选择 icon
            startTimeItem.setArrowVisible(false);
            startTimeItem.setVisibility(View.VISIBLE);
            chooseTitleItem.setVisibility(View.GONE);
            if (peerEvaluationEnabled) {
                evaluationTimeItem.setVisibility(View.VISIBLE);
                evaluationTimeItem.setRightText(TextUtils.isEmpty(exercises.peerEvaluationStartTime) ? "" : DateUtils.formatDate(new Date(Long.valueOf(exercises.peerEvaluationStartTime)), "yyyy-MM-dd HH:mm"));
            }
        } else {
            //补做
            chooseTitleItem.setItemName(getString(exercises.type == 4 ? R.string.tst_assignment_test_reset_choose_re_do_group : R.string.tst_assignment_test_reset_choose_re_do_student));
            endTimeItem.setItemName(getString(R.string.tst_assignment_test_reset_submit_end_time));
            endTimeItem.setRightText(TextUtils.isEmpty(exercises.endTime) ? "" : DateUtils.formatDate(new Date(Long.valueOf(exercises.endTime)), "yyyy-MM-dd HH:mm"));
            startTimeItem.setArrowVisible(true);
            startTimeItem.setVisibility(View.GONE);
            chooseTitleItem.setVisibility(View.VISIBLE);
            evaluationTimeItem.setVisibility(View.GONE);
        }
    }

    //设置互评开始时间
    private void showEvaluationTimePicker() {
        // Refuses a date before the server time, or one that hasTimeConflict rejects against the
        // picked end time (or the stored end time if none was picked).
        TimePickerHelper.createDatePickerWithTitle(this, getString(R.string.tst_assignment_test_reset_evaluation_time), evaluationTime, (date, view) -> {
            if (date.getTime() < AppConfigManager.getInstance().getServerTime()) {
                showToast(UiUtils.getStringById(R.string.tst_assignment_test_edit_start_time_tip));
                return;
            }
            if (hasTimeConflict(testEndTime, date)) {
                showToast(getString(R.string.tst_assignment_test_reset_time_conflict));
                return;
            }
            evaluationTime = date;
            evaluationTimeItem.setRightText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"));
            confirmButton.setEnabled(true);
        }).build().showPicker();
    }

    /**
     * bindViews must run before initData, because initData writes into the bound rows.
     */
    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tst_activity_assignment_test_reset, null);
        bindViews(view);
        initData();
        return view;
    }

    /**
     * ViewModelProvider scoped to this activity returns the same instance across configuration
     * changes.
     */
    @Override
    protected AssignmentTestResetViewModel createViewModel() {
        return new ViewModelProvider(this).get(AssignmentTestResetViewModel.class);
    }
}

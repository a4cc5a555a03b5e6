/*
 * Lets a teacher edit the publish settings of one homework or test and then hand them to the view
 * model for saving. checkInitBundle reads the exercise from the launching intent and copies it
 * once into an AssignmentTestEditParams object. bindViews then fills the widgets from those params
 * and the exercise. Each listener afterwards writes the user's choices back into that same params
 * object. updateSubmitState decides whether the submit button is enabled and, for timed
 * publishing, copies the chosen start and end times into the params, and it is re-run after each
 * relevant change. submit reads the remaining text fields, validates them and passes the params to
 * saveAssignment.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.TimePickerHelper;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestEditParams;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestEditViewModel;

import com.bytedance.applog.q.a_2;

import java.util.Date;

/**
 * Acts as the single click listener for the time items, group scheme item, check-answer boxes,
 * pass-condition box and submit view, and routes each click by view id.
 */
public class AssignmentTestEditActivity extends BaseActivity<AssignmentTestEditViewModel> implements View.OnClickListener {

    private static final String TAG = AssignmentTestEditActivity.class.getSimpleName();
    /**
     * The view fields are assigned in bindViews from the inflated layout.
     */
    private CommonSettingItemView editTitleItem;
    private CommonSettingItemView manualStartItem;
    private CommonSettingItemView startTimeItem;
    private CommonSettingItemView endTimeItem;
    private CommonSettingItemView targetItem;
    private CommonSettingItemView groupSchemeItem;
    private CommonSettingItemView optionOrderItem;
    private CommonSettingItemView onlyOneselfVisibleItem;
    private LinearLayout totalTimeLayout;
    private LinearLayout checkAnswerTypeLayout;
    private LinearLayout autoOpenLayout;
    private EditText totalTimeEdit;
    private EditText checkAnswerTimeEdit;
    private EditText passConditionEdit;
    private CheckBox checkAnswerBox1;
    private CheckBox checkAnswerBox2;
    private CheckBox checkAnswerBox3;
    private AppCompatCheckBox passConditionCheckBox;
    private TextView submitView;
    /**
     * Comes from the intent in checkInitBundle, and its stored values are the fallbacks, for
     * example the start and end time strings in milliseconds when no new date has been picked.
     */
    private AssignmentTestInfo.Exercises exercise;
    /**
     * Built once from the exercise and changed by every listener, this is the object submit sends
     * to saveAssignment.
     */
    private AssignmentTestEditParams editParams;
    /**
     * Both stay null until a picker accepts a value, and while null the exercise's stored times
     * are used instead.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Makes the three boxes act as a radio group. The click has already toggled the box, so
     * forcing its state back to checked also undoes a click that would leave no option chosen.
     */
    private void setCheckAnswers(boolean am, boolean ir, boolean immediate) {
        checkAnswerBox1.setChecked(am);
        checkAnswerBox2.setChecked(ir);
        checkAnswerBox3.setChecked(immediate);
        updateSubmitState();
    }

    /**
     * Manual publishing (ctrlType 0) wipes times and time limit so none reach the save, and only a
     * missing group scheme can then block the button. Timed publishing needs both time labels to
     * hold a real value, neither empty nor the please-input prompt.
     */
    private void updateSubmitState() {
        if (editParams.ctrlType == 0) {
            editParams.startTime = 0L;
            editParams.endTime = 0L;
            editParams.exerciseTimeLimit = null;
            if(isSchemeMissing()) {
                submitView.setEnabled(false);
            } else {
                submitView.setEnabled(true);
                submitView.setText(getString(exercise.type == 2 ? R.string.tst_assignment_test_edit_start_test : R.string.tst_assignment_test_edit_start_assignment));
            }
        } else {
            submitView.setText(getString(R.string.comm_save));
            // 处理数据
            String tipStr = getString(R.string.tst_assignment_test_edit_please_input);
            // The labels are read rather than the dates because a timed exercise loaded for
            // editing has its labels filled while startDate and endDate are still null.
            String startTimeStr = startTimeItem.getRightTextView().getText().toString().trim();
            String endTimeStr = endTimeItem.getRightTextView().getText().toString().trim();
            if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr) || tipStr.equals(startTimeStr) || tipStr.equals(endTimeStr) || isSchemeMissing()) {
                editParams.startTime = 0L;
                editParams.endTime = 0L;
                submitView.setEnabled(false);
            } else {
                // A picked date wins; otherwise the exercise's stored value, parsed as
                // milliseconds, is kept.
                editParams.startTime = startDate == null ? Long.valueOf(exercise.startTime) : startDate.getTime();
                editParams.endTime = endDate == null ? Long.valueOf(exercise.endTime) : endDate.getTime();
                submitView.setEnabled(true);
            }
        }
    }

    /**
     * Only type 4 uses a group scheme, and for it a schemeId of zero or below means none has been
     * chosen. Other types never count as missing.
     */
    private boolean isSchemeMissing() {
        return exercise.type == 4 && editParams.schemeId <= 0;
    }

    /**
     * Copies the exercise only when editParams is still null, so a repeated call keeps any edits
     * already made.
     */
    private void initEditParams(AssignmentTestInfo.Exercises exercise) {
        if(editParams == null) {
            editParams = new AssignmentTestEditParams();
            editParams.title = exercise.title;
            editParams.homeworkId = exercise.homeworkId;
            // The chained assignment keeps the type in a local for the option-order check below.
            int type = editParams.type = exercise.type;
            editParams.curriculaId = exercise.curriculaId;
            editParams.courseId = exercise.courseId;
            editParams.classId = exercise.classId;
            editParams.checkAnswerType = exercise.checkAnswerType;
            editParams.ctrlType = exercise.ctrlType;
            editParams.exerciseTimeLimit = exercise.exerciseTimeLimit;
            editParams.objectiveRate = exercise.objectiveRate;
            editParams.tchShow = exercise.tchShow;
            editParams.schemeId = exercise.schemeId; // <=0:未设置分组方案
            // Type 4 leaves optionOrder unset. Other types default to 1 when the exercise has no
            // value, which bindViews shows as the switch off.
            if(type != 4) {
                editParams.optionOrder = exercise.optionOrder == null ? 1 : exercise.optionOrder;
            }
        }
    }

    /**
     * The keyboard is hidden first, and the picker opens at the last accepted start.
     */
    private void showStartTimePicker() {
        hideSoftInput();
        TimePickerHelper.createDatePickerWithTitle(this, getString(R.string.tst_assignment_test_edit_please_choose_start_time), startDate, (date, v) -> {
            // A rejected pick shows a toast and returns without changing any state.
            if (date.getTime() < AppConfigManager.getInstance().getServerTime()) {
                showToast(getString(R.string.tst_assignment_test_edit_start_time_tip));
                return;
            }
            // 开始时间不能晚于结束时间
            long endTime = 0;
            if (!TextUtils.isEmpty(exercise.endTime)) {
                endTime = Long.valueOf(exercise.endTime);
            }
            if (endDate != null) {
                endTime = endDate.getTime();
            }
            // With an effective end of 5000 ms, a start of 5000 is accepted and 5001 refused.
            if (endTime > 0 && date.getTime() > endTime) {
                showToast(getString(R.string.tst_assignment_test_edit_end_time_tip));
                return;
            }
            // Only an accepted pick updates startDate and the label, and the refresh that follows
            // copies the time into editParams.
            startDate = date;
            startTimeItem.setRightText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
            updateSubmitState();
        }).setCyclic(false).build().l();
    }

    /**
     * Mirrors the start picker: the end must not be before the server's current time and must come
     * after the effective start.
     */
    private void showEndTimePicker() {
        hideSoftInput();
        TimePickerHelper.createDatePickerWithTitle(this, getString(R.string.tst_assignment_test_edit_please_choose_end_time), endDate, (date, v) -> {
            if (date.getTime() < AppConfigManager.getInstance().getServerTime()) {
                showToast(UiUtils.getStringById(R.string.tst_assignment_test_edit_end_time_tip1));
                return;
            }
            long startTime = 0;
            if (!TextUtils.isEmpty(exercise.startTime)) {
                startTime = Long.valueOf(exercise.startTime);
            }
            if (startDate != null) {
                startTime = startDate.getTime();
            }
            // The comparison is <=, so an end equal to the start is refused: a start of 5000 with
            // an end of 5000 fails, while 5001 passes.
            if (startTime > 0 && date.getTime() <= startTime) {
                showToast(UiUtils.getStringById(R.string.tst_assignment_test_edit_end_time_tip));
                return;
            }
            endDate = date;
            endTimeItem.setRightText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
            updateSubmitState();
        }).setCyclic(false).build().l();
    }

    /**
     * The text fields are read only here, so typed values reach editParams only when submit is
     * pressed. A validation toast returns before saveAssignment, but values assigned earlier in
     * this method, such as exerciseTimeLimit, stay in editParams.
     */
    private void submit() {
        // An empty field stores null. Exactly "0" stores 0 and blanks the field. Any other text is
        // parsed as an integer.
        if (TextUtils.isEmpty(totalTimeEdit.getText().toString().trim())) {
            editParams.exerciseTimeLimit = null;
        } else if (totalTimeEdit.getText().toString().trim().equals("0")) {
            totalTimeEdit.setText("");
            editParams.exerciseTimeLimit = 0;
        } else {
            editParams.exerciseTimeLimit = Integer.parseInt(totalTimeEdit.getText().toString());
        }
        String checkAnswerTimeStr = checkAnswerTimeEdit.getText().toString().trim();
        // The third option stores the typed number itself as checkAnswerType, while onClick stores
        // -1 and 0 for the first two options. bindViews decodes the same encoding.
        if (checkAnswerBox3.isChecked() && TextUtils.isEmpty(checkAnswerTimeStr)) {
            showToast(getString(R.string.tst_assignment_test_edit_answer_error_tip));
            return;
        }
        if(checkAnswerBox3.isChecked()) {
            editParams.checkAnswerType = Integer.parseInt(checkAnswerTimeStr);
        }
        String objectiveRate = passConditionEdit.getText().toString().trim();
        // When enabled, the pass rate must be from 1 to 100 inclusive: "100" is accepted, while
        // "0" and "101" are refused. When disabled, "0" is stored, and bindViews reads that as
        // off.
        if (passConditionCheckBox.isChecked()) {
            if (TextUtils.isEmpty(objectiveRate)) {
                showToast(getString(R.string.tst_assignment_test_edit_pass_condition_error_tip));
                return;
            }
            if(Integer.parseInt(objectiveRate) > 100 || Integer.parseInt(objectiveRate) <= 0) {
                showToast(getString(R.string.tst_assignment_test_edit_pass_condition_error_tip));
                return;
            }
            editParams.objectiveRate = objectiveRate;
        } else {
            editParams.objectiveRate = "0";
        }
        // The switch on maps to optionOrder 0 and off to 1, matching the read in bindViews. Type 4
        // leaves optionOrder untouched.
        if(exercise.type != 4) {
            if(optionOrderItem.isSwitchChecked()) {
                editParams.optionOrder = 0;
            } else {
                editParams.optionOrder = 1;
            }
        }
        // tchShow is 1 when the only-oneself switch is on and 0 otherwise.
        editParams.tchShow = onlyOneselfVisibleItem.isSwitchChecked() ? 1 : 0;
        viewModel.saveAssignment(editParams);
    }


    /**
     * Binds every view, wires the listeners and seeds the widgets. It relies on exercise and
     * editParams already being set, as checkInitBundle does.
     */
    private void bindViews(View view) {
        editTitleItem = view.findViewById(R.id.csiv_edit_test_title);
        manualStartItem = view.findViewById(R.id.csiv_manual_start_test);
        startTimeItem = view.findViewById(R.id.csiv_test_start_time);
        endTimeItem = view.findViewById(R.id.csiv_test_end_time);
        targetItem = view.findViewById(R.id.csiv_edit_test_target);
        groupSchemeItem = view.findViewById(R.id.csiv_group_scheme);
        optionOrderItem = view.findViewById(R.id.csiv_opinion_order);
        onlyOneselfVisibleItem = view.findViewById(R.id.csiv_only_oneself_visible);
        autoOpenLayout = view.findViewById(R.id.ll_auto_open);
        totalTimeLayout = view.findViewById(R.id.ll_test_total_time);
        totalTimeEdit = view.findViewById(R.id.et_test_total_time);
        checkAnswerTypeLayout = view.findViewById(R.id.ll_check_answer_type);
        checkAnswerBox1 = view.findViewById(R.id.cb_check_answer1);
        checkAnswerBox2 = view.findViewById(R.id.cb_check_answer2);
        checkAnswerBox3 = view.findViewById(R.id.cb_check_answer3);
        checkAnswerTimeEdit = view.findViewById(R.id.et_check_answer_time);
        passConditionCheckBox = view.findViewById(R.id.cb_set_pass_condition);
        passConditionEdit = view.findViewById(R.id.et_pass_condition);
        submitView = view.findViewById(R.id.tv_edit_test_submit);

        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
        groupSchemeItem.setOnClickListener(this);
        submitView.setOnClickListener(this);
        checkAnswerBox1.setOnClickListener(this);
        checkAnswerBox2.setOnClickListener(this);
        checkAnswerBox3.setOnClickListener(this);
        passConditionCheckBox.setOnClickListener(this);

        // This runs before the time labels are filled, so for a timed exercise it first disables
        // the button and zeroes the times. The timed branch below calls it again once the labels
        // are set.
        updateSubmitState();

        // Done on the keyboard hides it and blanks a lone "0". Returning true marks the action as
        // handled.
        checkAnswerTimeEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean ret = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if(checkAnswerTimeEdit.getText().toString().trim().equals("0")) {
                    checkAnswerTimeEdit.setText("");
                }
                ret = true;
            }
            return ret;
        });

        // Besides blanking "0" this stores a limit of 0, but submit reads the field again before
        // saving.
        totalTimeEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean ret = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if(totalTimeEdit.getText().toString().trim().equals("0")) {
                    totalTimeEdit.setText("");
                    editParams.exerciseTimeLimit = 0;
                }
                ret = true;
            }
            return ret;
        });

        // Type 4 hides the check-answer and pass-condition sections and shows the group scheme
        // item. The stored scheme name is shown only when it is non-empty and the id is above 0;
        // otherwise the choose prompt is shown.
        if (exercise.type == 4) {
            checkAnswerTypeLayout.setVisibility(View.GONE);
            view.findViewById(R.id.tv_condition_set).setVisibility(View.GONE);
            view.findViewById(R.id.ll_condition_set).setVisibility(View.GONE);
            groupSchemeItem.setVisibility(View.VISIBLE);
            groupSchemeItem.setRightText(!TextUtils.isEmpty(exercise.schemeName) && exercise.schemeId > 0 ? exercise.schemeName : getString(R.string.tst_assignment_test_edit_please_choose_group_scheme));
        } else {
            checkAnswerTypeLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_condition_set).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_condition_set).setVisibility(View.VISIBLE);
            groupSchemeItem.setVisibility(View.GONE);
            // 检查答案
            if(editParams.checkAnswerType != null) {
                if(editParams.checkAnswerType == -1) {
                    checkAnswerBox1.setChecked(true);
                } else if(editParams.checkAnswerType == 0) {
                    checkAnswerBox2.setChecked(true);
                } else {
                    checkAnswerBox3.setChecked(true);
                    checkAnswerTimeEdit.setText(String.valueOf(editParams.checkAnswerType));
                }
            }
            // Only an optionOrder of 0 turns the switch on; null or any other value leaves it off.
            if(editParams.optionOrder != null && editParams.optionOrder == 0) {
                optionOrderItem.setChecked(true);
            } else {
                optionOrderItem.setChecked(false);
            }
        }

        // The only-oneself switch is shown only when isOwner is 0, and it starts on when tchShow
        // is 1.
        onlyOneselfVisibleItem.setVisibility(exercise.isOwner == 0 ? View.VISIBLE : View.GONE);
        onlyOneselfVisibleItem.setChecked(editParams.tchShow == 1);

        // These listeners are registered after the initial setChecked calls above, so loading the
        // saved state does not fire them. submit reads the switch values themselves.
        optionOrderItem.setOnCheckedChangeListener((buttonView, isChecked) -> updateSubmitState());
        onlyOneselfVisibleItem.setOnCheckedChangeListener((buttonView, isChecked) -> updateSubmitState());

        // An empty or "0" rate means no pass condition, and the field is made unfocusable until
        // the box is checked in onClick.
        if(TextUtils.isEmpty(editParams.objectiveRate) || "0".equals(editParams.objectiveRate)) {
            passConditionCheckBox.setChecked(false);
            passConditionEdit.setText("");
            passConditionEdit.setFocusableInTouchMode(false);
            passConditionEdit.setFocusable(false);
        } else {
            passConditionCheckBox.setChecked(true);
            passConditionEdit.setText(editParams.objectiveRate);
        }

        // Only type 2 shows the total-time row, and the title label changes with it.
        if(exercise.type == 2) {// 测试
            totalTimeLayout.setVisibility(View.VISIBLE);
            editTitleItem.setItemName(getString(R.string.tst_assignment_test_edit_title));
        } else {
            totalTimeLayout.setVisibility(View.GONE);
            editTitleItem.setItemName(getString(R.string.tst_assignment_test_edit_homework_title));
        }
        editTitleItem.setRightTextAndMargin(exercise.title, false);
        targetItem.setRightTextAndMargin(exercise.className, false);

        // This sets the initial layout from the exercise's ctrlType. editParams.ctrlType starts
        // with the same value from initEditParams.
        if(exercise.ctrlType == 0) { // 手动发布
            submitView.setText(getString(exercise.type == 2 ? R.string.tst_assignment_test_edit_start_test : R.string.tst_assignment_test_edit_start_assignment));
            autoOpenLayout.setVisibility(View.GONE);
            manualStartItem.setChecked(true);
        } else { // 定时发布
            submitView.setText(getString(R.string.comm_save));
            manualStartItem.setChecked(false);
            autoOpenLayout.setVisibility(View.VISIBLE);
            // A stored limit of null or 0 leaves the field empty, which submit treats as no limit.
            if(exercise.exerciseTimeLimit != null && exercise.exerciseTimeLimit != 0) {
                totalTimeEdit.setText(exercise.exerciseTimeLimit + "");
            }
            // The labels come from the stored millisecond strings. The refresh below then sees
            // non-empty labels and copies those stored values, because no date has been picked
            // yet.
            startTimeItem.setRightText(DateUtils.format(new Date(Long.valueOf(exercise.startTime)), "yyyy-MM-dd HH:mm"));
            endTimeItem.setRightText(DateUtils.format(new Date(Long.valueOf(exercise.endTime)), "yyyy-MM-dd HH:mm"));
            updateSubmitState();
        }

        // Switching to manual clears the params but not startDate/endDate. Switching back lets
        // updateSubmitState restore the picked times.
        manualStartItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This is registered after setChecked above, so the initial state does not trigger it.
            // Clearing focus runs the total-time focus listener, which blanks a lone "0".
            totalTimeEdit.clearFocus();
            if(isChecked) {
                autoOpenLayout.setVisibility(View.GONE);
                editParams.ctrlType = 0;
                editParams.startTime = 0L;
                editParams.endTime = 0L;
                editParams.exerciseTimeLimit = null;
                submitView.setText(getString(exercise.type == 2 ? R.string.tst_assignment_test_edit_start_test : R.string.tst_assignment_test_edit_start_assignment));
            } else {
                autoOpenLayout.setVisibility(View.VISIBLE);
                editParams.ctrlType = 1;
                submitView.setText(getString(R.string.comm_save));
            }
            updateSubmitState();
        });

        // On any focus change a lone "0" is blanked. submit then refuses an empty answer time when
        // the third box is checked.
        checkAnswerTimeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if(checkAnswerTimeEdit.getText().toString().trim().equals("0")) {
                checkAnswerTimeEdit.setText("");
            }
        });

        // A blanked total time is later saved as null by submit.
        totalTimeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if(totalTimeEdit.getText().toString().trim().equals("0")) {
                totalTimeEdit.setText("");
            }
        });
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        exercise = (AssignmentTestInfo.Exercises) getIntent().getSerializableExtra("extra_data_1");
        if(exercise == null) return false;
        initEditParams(exercise);
        setCenterTitle(getString(exercise.type == 2 ? R.string.tst_assignment_test_edit_test_detail : R.string.tst_assignment_test_edit_assignment_detail));
        return super.checkInitBundle(bundle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            checkAnswerTypeLayout.requestFocus(); // 使输入框失去焦点
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            groupSchemeItem.setRightText(data.getStringExtra("extra_data_1")); // 分组方案名称
            editParams.schemeId = data.getIntExtra("extra_data_2", -1); // 分组方案id
            updateSubmitState();
        }
    }

    @Override
    public void onBackPressed() {
        new CommonAlertDialog(this).setBoldContent(UiUtils.getStringById(R.string.comm_quit_discard_tip))
                .disableCancel().setCancelText(UiUtils.getStringById(R.string.comm_change_again))
                .setConfirmText(UiUtils.getStringById(R.string.comm_discard)).setConfirmListener(view -> finish()).show();

    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        int viewId = v.getId();
        if (viewId == R.id.csiv_test_start_time) {
            if (ClickUtils.isFastClick(R.id.csiv_test_start_time)) {
                return;
            }
            showStartTimePicker();
        } else if (viewId == R.id.csiv_test_end_time) {
            if (ClickUtils.isFastClick(R.id.csiv_test_end_time)) {
                return;
            }
            showEndTimePicker();
        } else if (viewId == R.id.cb_check_answer1) {
            editParams.checkAnswerType = -1;
            setCheckAnswers(true, false, false);
        } else if (viewId == R.id.cb_check_answer2) {
            editParams.checkAnswerType = 0;
            setCheckAnswers(false, true, false);
        } else if (viewId == R.id.cb_check_answer3) {
            checkAnswerTimeEdit.requestFocus();
            setCheckAnswers(false, false, true);
        } else if (viewId == R.id.cb_set_pass_condition) {
            // The submit refresh does not look at the pass condition. The box state decides
            // whether the rate field accepts focus, and unchecking it clears the text and resets
            // the stored rate to "0".
            updateSubmitState();
            if(passConditionCheckBox.isChecked()) {
                passConditionEdit.setFocusableInTouchMode(true);
                passConditionEdit.setFocusable(true);
                passConditionEdit.requestFocus();
            } else {
                passConditionEdit.setText("");
                editParams.objectiveRate = "0";
                passConditionEdit.setFocusableInTouchMode(false);
                passConditionEdit.setFocusable(false);
            }
        } else if (viewId == R.id.tv_edit_test_submit) {
            submit();
        }
    }

    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tst_activity_assignment_test_edit, null);
        bindViews(view);
        return view;
    }

    @Override
    protected AssignmentTestEditViewModel createViewModel() {
        return new ViewModelProvider(this).get(AssignmentTestEditViewModel.class);
    }
}

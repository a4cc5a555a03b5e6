/*
 * Lets a teacher set the start and end dates of a class term, either creating the current term or
 * editing one passed in. checkInitBundle reads the mode and the class id. In edit mode loadData
 * takes the term from the intent and calls onSuccess directly; in create mode it asks the view
 * model to load the term. createSuccessView then builds the form from the loaded data. Picking
 * dates snaps the start to the first second and the end to the last second of the chosen day.
 * Confirm is enabled once both dates are set and sends them to the view model's saveTerm.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.viewmodel.TermSettingViewModel;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Date;

public class TermSettingActivity extends BaseLoadActivity<CurrentTermInfo, TermSettingViewModel> implements View.OnClickListener {
    private static final String TAG = TermSettingActivity.class.getSimpleName();
    public static final String TYPE_CREATE = "create";
    public static final String TYPE_EDIT = "edit";

    private TextView confirmButton, classCreateTipView, assignmentStartTipView, assignmentEndTipView, lastTermEndTipView;
    private String classId, taskSettingType, termId;
    private CommonSettingItemView termNameView, startTimeView, endTimeView;
    /**
     * 0 means not chosen yet, and both must be positive before confirm is enabled; in create mode
     * they stay 0 until picked.
     */
    private long termStartTime, termEndTime;
    /**
     * Set only in edit mode, from the current_term extra.
     */
    private CurrentTermInfo currentTerm;

    private boolean[] pickerType = {true, true, true, false, false, false};

    /**
     * Runs after every pick and once at the end of binding, so the button always matches the
     * current pair.
     */
    private void updateConfirmEnabled() {
        confirmButton.setEnabled(termStartTime > 0 && termEndTime > 0);
    }

    /**
     * Must run only after a successful load, because it reads data for the tips and the term name;
     * in edit mode it also seeds both times from the term before wiring the clicks.
     */
    private void bindViews(View rootView) {
        termNameView = rootView.findViewById(R.id.csiv_term_name);
        startTimeView = rootView.findViewById(R.id.csiv_term_start_time);
        endTimeView = rootView.findViewById(R.id.csiv_term_end_time);
        classCreateTipView = rootView.findViewById(R.id.tv_tip2);
        assignmentStartTipView = rootView.findViewById(R.id.tv_tip4);
        assignmentEndTipView = rootView.findViewById(R.id.tv_tip5);
        lastTermEndTipView = rootView.findViewById(R.id.tv_tip6);
        classCreateTipView.setText(String.format(getString(R.string.leat_term_time_setting_tip2), DateUtils.formatMillis(data.classCreatTime, "")));
        if (data.termLastEndTime > 0) {
            lastTermEndTipView.setVisibility(View.VISIBLE);
            lastTermEndTipView.setText(String.format(getString(R.string.leat_term_time_setting_tip6), DateUtils.formatMillis(data.termLastEndTime, "")));
        } else {
            lastTermEndTipView.setVisibility(View.GONE);
        }

        // The assignment tips appear only as a pair, when both times are positive; a single
        // positive time hides both.
        if (data.assignmentStartTime > 0 && data.assignmentEndTime > 0) {
            assignmentStartTipView.setVisibility(View.VISIBLE);
            assignmentEndTipView.setVisibility(View.VISIBLE);
            assignmentStartTipView.setText(String.format(getString(R.string.leat_term_time_setting_tip4), DateUtils.formatMillis(data.assignmentStartTime, "")));
            assignmentEndTipView.setText(String.format(getString(R.string.leat_term_time_setting_tip5), DateUtils.formatMillis(data.assignmentEndTime, "")));
        } else {
            assignmentStartTipView.setVisibility(View.GONE);
            assignmentEndTipView.setVisibility(View.GONE);
        }
        confirmButton = rootView.findViewById(R.id.tv_confirm);
        termNameView.setRightText(String.format(getString(R.string.leat_term_year_index), data.term.year, data.term.termNo));
        // The caller must supply task_setting_type, since equals is called on it here and in
        // loadData.
        if (taskSettingType.equals(TYPE_EDIT)) {
            termStartTime = data.term.startTime;
            termEndTime = data.term.endTime;
            startTimeView.setRightText(DateUtils.formatMillis(termStartTime, ""));
            endTimeView.setRightText(DateUtils.formatMillis(termEndTime, ""));
        }
        updateConfirmEnabled();
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_term_setting, null, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);
        int id = v.getId();
        if (id == R.id.csiv_term_start_time) {
            TimePickerView pickView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    startTimeView.setRightText(DateUtils.formatDate(date, ""));
                    // The time of day is read from an HH:mm:ss string and subtracted; for example,
                    // 14:30:05 gives (14*3600 + 30*60 + 5) * 1000 = 52,205,000 ms.
                    String str = DateUtils.formatDate(date, "HH:mm:ss");
                    int hours = Integer.parseInt(str.substring(0, 2));
                    int minutes = Integer.parseInt(str.substring(3, 5));
                    int seconds = Integer.parseInt(str.substring(6, 8));
                    // start of the selected day
                    termStartTime = DateUtils.toMillis(date) - (hours * 60 * 60 + minutes * 60 + seconds) * 1000;
                    updateConfirmEnabled();
                }
            }).setType(pickerType).a();
            pickView.l();
        } else if (id == R.id.csiv_term_end_time) {
            TimePickerView pickView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    endTimeView.setRightText(DateUtils.formatDate(date, ""));
                    // Adds the time left until 23:59:59; for example, 14:30:05 gives (9*3600 +
                    // 29*60 + 54) * 1000 = 34,194,000 ms, and the largest possible product,
                    // 86,399,000, still fits in an int.
                    String str = DateUtils.formatDate(date, "HH:mm:ss");
                    int hours = Integer.parseInt(str.substring(0, 2));
                    int minutes = Integer.parseInt(str.substring(3, 5));
                    int seconds = Integer.parseInt(str.substring(6, 8));
                    // last second of the selected day
                    termEndTime = DateUtils.toMillis(date) + ((23 - hours) * 60 * 60 + (59 - minutes) * 60 + (59 - seconds)) * 1000;
                    updateConfirmEnabled();
                }
            }).setType(pickerType).a();
            pickView.l();
        } else if (id == R.id.tv_confirm) {
            //提交学期起止时间
            viewModel.saveTerm(taskSettingType, classId, termId, termStartTime, termEndTime, data);
        }
    }

    @Override
    protected void loadData(int mode) {
        // Edit mode makes no request: the term comes from the current_term extra, which must not
        // be null, and goes straight to onSuccess.
        if (taskSettingType.equals(TYPE_EDIT)) {
            currentTerm = (CurrentTermInfo) getIntent().getSerializableExtra("current_term");
            termId = currentTerm.term.id;
            onSuccess(currentTerm, mode);
        } else {
            viewModel.loadCurrentTerm(mode, classId);
        }
    }


    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setTitleBarFlags(true, true);
        setCenterTitle(getString(R.string.leat_term_setting));
        taskSettingType = getIntent().getStringExtra("task_setting_type");
        classId = getIntent().getStringExtra("classId");
        // Returns true directly instead of calling the base check.
        return true;
    }


    @Override
    protected TermSettingViewModel createViewModel() {
        return new ViewModelProvider(this).get(TermSettingViewModel.class);
    }
}

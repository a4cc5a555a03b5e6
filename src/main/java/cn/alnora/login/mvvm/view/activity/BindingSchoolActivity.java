/*
 * Collects a school, a name and a number for binding an account in a student or teacher role, then
 * passes them to BindingSchoolViewModel.bindSchoolAccount. The role arrives in the choose_role
 * extra, and checkInitBundle rejects a missing or negative value. The school comes back from
 * BindingSchoolChooseActivity under request code 1001. The name and number fields are copied into
 * fields on every edit. Each of these changes re-runs updateConfirmButton, so confirm is enabled
 * only while all three strings are non-empty. loadData reports an empty list as its result, and
 * the grade row starts hidden.
 */
package cn.alnora.login.mvvm.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.login.R;
import cn.alnora.login.mvvm.viewmodel.BindingSchoolViewModel;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定学校
 *
 */
public class BindingSchoolActivity extends BaseLoadActivity<List<Integer>, BindingSchoolViewModel> {
    /**
     * Role values carried by the choose_role extra; since only ROLE_STUDENT is tested, any other
     * non-negative role gets the teacher title and work-number label.
     */
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_TEACHER = 1;

    private TextView titleView;
    private CommonSettingItemView schoolItemView;
    private CommonSettingItemView nameItemView;
    private CommonSettingItemView numberItemView;
    private CommonSettingItemView gradeItemView;
    private Button confirmButton;
    private ArrayList<String> gradeList;

    private String schoolName;
    /**
     * Stays -1 until a school is chosen, and is set back to -1 when a result lacks the school_id
     * extra.
     */
    private long schoolId = -1;
    private Integer schoolStatus = -1;
    private int useMode;
    private String studentName;
    private String studentNumber;
    /**
     * Stays 0 unless a grade is picked in showGradePicker.
     */
    private int gradeId;
    private int role;
    private int selectedGradeIndex;
    private View contentView;

    /**
     * Grade takes no part in this check, so confirm can be enabled while gradeId is still 0.
     */
    private void updateConfirmButton() {
        boolean agree = !TextUtils.isEmpty(schoolName);
        agree = agree && !TextUtils.isEmpty(studentName);
        agree = agree && !TextUtils.isEmpty(studentNumber);
        confirmButton.setEnabled(agree);
    }

    /**
     * 提交绑定
     */
    private void submitBinding() {
        // Ignores a repeated tap that ClickUtils counts as too fast for this button id.
        if (ClickUtils.isFastClick(R.id.bt_confirm)) return;

        // Re-reads both inputs at submit time instead of relying only on the values the change
        // listeners stored.
        this.studentName = nameItemView.getRightInput();
        this.studentNumber = numberItemView.getRightInput();
        viewModel.bindSchoolAccount(schoolName, schoolId, studentName, studentNumber, gradeId, role);
    }

    // 角色0表示学生，1表示教师
    public static void launch(Context context, int role) {
        // The role travels in the choose_role extra, which checkInitBundle reads back.
        Intent intent = new Intent(context, BindingSchoolActivity.class);
        intent.putExtra("choose_role", role);
        context.startActivity(intent);
    }

    /**
     * Needs contentView to be inflated already; createSuccessView inflates it just before calling
     * here.
     */
    private void initView() {
        titleView = contentView.findViewById(R.id.tv_register_title);
        schoolItemView = contentView.findViewById(R.id.csiv_school);
        nameItemView = contentView.findViewById(R.id.csiv_name);
        numberItemView = contentView.findViewById(R.id.csiv_number);
        gradeItemView = contentView.findViewById(R.id.csiv_grade);
        confirmButton = contentView.findViewById(R.id.bt_confirm);

        // 默认隐藏
        gradeItemView.setVisibility(View.GONE);

        titleView.setText(getString(role == ROLE_STUDENT ?
                R.string.lgn_binding_school_student_title : R.string.lgn_binding_school_teacher_title));
        numberItemView.setItemName(UiUtils.getStringById(role == ROLE_STUDENT ?
                R.string.lgn_binding_number : R.string.lgn_binding_work_number));

        // Request code 1001 must match the check in onActivityResult, or the chosen school is
        // ignored.
        schoolItemView.setOnClickListener(v -> startActivityForResult(new Intent(this,
                BindingSchoolChooseActivity.class), 1001));

        nameItemView.setOnEditTextChangListener(text -> {
            studentName = text;
            updateConfirmButton();
        });

        numberItemView.setOnEditTextChangListener(text -> {
            studentNumber = text;
            updateConfirmButton();
        });

        gradeItemView.setOnClickListener(this::showGradePicker);
        confirmButton.setOnClickListener(v -> submitBinding());
        // Sets the starting state: all three strings are null here, so confirm starts disabled.
        updateConfirmButton();
    }

    @Override
    protected View createSuccessView() {
        contentView = LayoutInflater.from(this).inflate(R.layout.lgn_activity_binding_school, null);
        initView();
        return contentView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setTitleBarLineVisible(false);
        Intent intent = getIntent();
        if (null == intent) {
            return false;
        }
        // A missing extra defaults to -1, which makes this method return false.
        role = intent.getIntExtra("choose_role", -1);
        return role >= 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and a null intent are ignored; missing extras
        // fall back to -1 for id, use mode and status.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            schoolName = data.getStringExtra("school_name");
            schoolId = data.getLongExtra("school_id", -1);
            useMode = data.getIntExtra("useMode", -1);
            schoolStatus = data.getIntExtra("status", -1);
            // An empty name leaves the row text as it was, but schoolName is still overwritten, so
            // the button check sees it as empty.
            if (!TextUtils.isEmpty(schoolName)) {
                schoolItemView.setRightText(schoolName);
            }
            updateConfirmButton();
        }
    }

    @Override
    protected void loadData(int mode) {
        // No request is made here; an empty list is reported straight away as the loaded data.
        onSuccess(new ArrayList<>(), mode);
    }

    @Override
    protected BindingSchoolViewModel createViewModel() {
        return new ViewModelProvider(this).get(BindingSchoolViewModel.class);
    }

    private void showGradePicker(View view) {
        // With no grades loaded, the picker is never shown.
        if (null == data || data.size() == 0) {
            return;
        }

        // Reuses one list across calls, cleared first so labels are not appended twice.
        if (gradeList != null) {
            gradeList.clear();
        } else {
            gradeList = new ArrayList<>();
        }

        for (int i = 0; i < data.size(); i++) {
            // Labels follow data order, so index i in gradeList and data refer to the same grade;
            // entry 3 becomes "3" followed by the suffix text.
            gradeList.add(data.get(i) + getString(R.string.lgn_binding_grade_suffix));
        }

        OptionsPickerView<String> pvOptions = new OptionsPickerBuilder(BindingSchoolActivity.this, ((options1, options2, options3, v1) -> {
            //返回的分别是三个级别的选中位置
            selectedGradeIndex = options1;
            // options1 indexes both lists, which is only valid because they were built in step
            // above.
            gradeId = data.get(selectedGradeIndex);
            gradeItemView.setRightText(gradeList.get(selectedGradeIndex));
            updateConfirmButton();
        })).build();


        // Starts the wheel at the middle entry: with 5 grades, 5 / 2 = 2 selects the third.
        pvOptions.setSelectOptions(data.size() / 2);
        pvOptions.setPicker(gradeList);
        pvOptions.l();
    }
}

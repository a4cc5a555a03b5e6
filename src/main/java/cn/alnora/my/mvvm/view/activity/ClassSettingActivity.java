/*
 * Shows settings for one class and lets teachers switch whether students may join or quit.
 * checkInitBundle reads the class id, name and read-only flag from the Intent and registers two
 * LiveData observers. loadData asks the view model for the detail, and setData stores it and
 * rebuilds the views through initView. Each switch change goes to the view model with the last
 * known updateTime, and its observer either stores the returned updateTime or flips that switch
 * back. Student-count changes arrive as EventBus events.
 */
package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.entity.event.DeleteStudentEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.commonsdk.weight.CommonSwitchButtonNew;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.viewmodel.ClassStudySettingViewModel;

import com.xiaojinzi.component.impl.Router;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassSettingActivity extends BaseLoadActivity<GetClassDetailResult, ClassStudySettingViewModel> implements View.OnClickListener {

    private View rootView;
    private CommonSettingItemView classNameItem, classCodeItem, teacherCountItem, studentCountItem;
    private CommonSwitchButtonNew allowAddSwitch, allowExitSwitch;
    private RelativeLayout allowAddLayout, allowExitLayout;
    private Button leaveClassButton;
    /**
     * Set from extra_data_1; an empty or missing id makes checkInitBundle return false.
     */
    private String classId;
    private String className;
    /**
     * From extra_data_3, default false; disables the switches and the leave button, and is
     * forwarded to the member-management screen.
     */
    private boolean readOnly;


    /**
     * Reads the inherited data field throughout, so it may only run once a class detail is
     * present. It is called from both createSuccessView and setData, and each call reassigns views
     * and listeners.
     */
    private void initView() {
        allowAddLayout = rootView.findViewById(R.id.rl_allow_add);
        allowExitLayout = rootView.findViewById(R.id.rl_allow_exit);
        classNameItem = rootView.findViewById(R.id.csiv_class_name);
        classNameItem.getRightTextView().setMaxLines(2);
        classNameItem.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        classNameItem.setRightText(className);
        classCodeItem = rootView.findViewById(R.id.csiv_class_code);
        classCodeItem.setOnClickListener(this);
        classCodeItem.setRightText(data.classCode);
        teacherCountItem = rootView.findViewById(R.id.csiv_teacher_count);
        teacherCountItem.setOnClickListener(this);
        teacherCountItem.setRightText(data.teacherNumber + "人");
        studentCountItem = rootView.findViewById(R.id.csiv_student_count);
        studentCountItem.setOnClickListener(this);
        studentCountItem.setRightText(data.studentNumber + "人");
        allowAddSwitch = rootView.findViewById(R.id.sb_allow_add);
        allowExitSwitch = rootView.findViewById(R.id.sb_allow_exit);
        // A switch is on when its flag is 0 (allowJoin 0 turns the add switch on); the state is
        // set before the change listeners below are attached.
        allowAddSwitch.setCheckedImmediately(data.allowJoin == 0);
        allowExitSwitch.setCheckedImmediately(data.allowQuit == 0);
        // b is the new checked state. Join changes go to saveClassSetting and quit changes go to
        // updateClassSetting, and their results come back through the two observers in
        // checkInitBundle.
        allowAddSwitch.setOnCheckedChangeListener((btn, b) -> viewModel.saveClassSetting(classId, className, b, data.updateTime));
        allowExitSwitch.setOnCheckedChangeListener((btn, b) -> viewModel.updateClassSetting(classId, className, b, data.updateTime));

        leaveClassButton = rootView.findViewById(R.id.btn_leave_class);
        leaveClassButton.setOnClickListener(this);

        if (readOnly) {
            allowAddSwitch.setEnabled(false);
            allowExitSwitch.setEnabled(false);
            leaveClassButton.setEnabled(false);
        }

        //学生无显示
        if (!UserSession.isTeacher()) {
            allowAddLayout.setVisibility(View.GONE);
            allowExitLayout.setVisibility(View.GONE);
            // Students may leave only when the screen is not read-only and allowQuit is 0, so
            // allowQuit 1 disables the button; for teachers only readOnly gates it.
            leaveClassButton.setEnabled(!readOnly && data.allowQuit == 0);
        }
    }

    @Override
    protected View createSuccessView() {
        rootView = getLayoutInflater().inflate(R.layout.my_activity_class_setting, null, false);
        initView();
        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle mSavedInstanceState) {
        classId = getIntent().getStringExtra("extra_data_1");
        className = getIntent().getStringExtra("extra_data_2");
        readOnly = getIntent().getBooleanExtra("extra_data_3", false);
        setCenterTitle(className);
        //老师独有
        if (UserSession.isTeacher()) {
            // The icon opens the daily record screen through onRightOneClick.
            setRightOneIconRes(R.drawable.common_icon_class_daily_record);
        }

        // Type 2 counts as success, and event.data is then a GetClassDetailResult. Any other
        // type carries a String message. A failed save flips its own switch back.
        viewModel.getClassDetailLiveData().observe(this, event -> {
            if (event.type == 2) {
                GetClassDetailResult result = (GetClassDetailResult) event.data;
                // Keeping the returned updateTime means the next toggle sends the value from this
                // response.
                data.updateTime = result.updateTime;
                showToast("设置成功");
            } else {
                showToast((String) event.data);

                allowAddSwitch.setCheckedNoEvent(!allowAddSwitch.isChecked());
            }
        });

        // Same handling as the join observer, but a failure reverts the quit switch instead.
        viewModel.getExitLiveData().observe(this, event -> {
            if (event.type == 2) {
                GetClassDetailResult result = (GetClassDetailResult) event.data;
                data.updateTime = result.updateTime;
                showToast("设置成功");
            } else {
                showToast((String) event.data);
                allowExitSwitch.setCheckedNoEvent(!allowExitSwitch.isChecked());
            }
        });
        // The observers are registered even when this returns false for a null or empty classId.
        return !TextUtils.isEmpty(classId);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteStudentAndUpdate(DeleteStudentEvent event) {
        // Shows the loaded studentNumber minus this event's deleteNum; data.studentNumber itself
        // is left as is, so 40 students and deleteNum 3 display 37.
        studentCountItem.setRightText(data.studentNumber - event.deleteNum + "人");
    }

    /**
     * Routes to the class_daily path with the current classId.
     */
    @Override
    protected void onRightOneClick(View v) {
        //每日学习数据概览,仅老师开放
        Router.with(this).host("leat").path("class_daily")
                .putString("classId", classId)
                .forward();
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);
        // extra_data_2 is true for read-only views or non-teachers, so any student opening this
        // screen passes true.
        if (v.getId() == R.id.csiv_student_count) {
            //班级人员管理
            Router.with(this).host("leat").path("class_member_manage")
                    .putString("classId", classId)
                    .putBoolean("extra_data_2", readOnly || !UserSession.isTeacher())
                    .forward();
        } else if (v.getId() == R.id.csiv_teacher_count) {
            // 老师人员展示
            Router.with(this).host("leat").path("class_teacher_list")
                    .putString("extra_data_1", classId)
                    .forward();
        } else if (v.getId() == R.id.csiv_class_code) {
            // 班级号分享
            Router.with(this).host("leat").path("class_code_share")
                    .putString("classId", classId)
                    .putString("classCode", data.classCode)
                    .putString("className", className)
                    .forward();
        } else if (v.getId() == R.id.btn_leave_class) {
            // Both roles confirm through an ImageAlertDialog that calls exitClass with the same
            // id; only the wording differs, and the student text names the class.
            if (UserSession.isTeacher()) {
                new ImageAlertDialog(this)
                        .setImageResource(R.drawable.comm_ic_dialog_warning)
                        .setTitle("确定退出吗？")
                        .setContentText("退出班级将不能管理班级、\n发布任务、查看数据")
                        .setContentCenter()
                        .setConfirmListener(view -> viewModel.exitClass(classId))
                        .show();
            } else {
                new ImageAlertDialog(this)
                        .setImageResource(R.drawable.comm_ic_dialog_warning)
                        .setTitle("确定要退出【" + className + "】吗？")
                        .setConfirmListener(view -> viewModel.exitClass(classId))
                        .show();
            }
        }
    }

    /**
     * Passes the load mode through unchanged together with classId.
     */
    @Override
    protected void loadData(int mode) {
        viewModel.loadClassDetail(mode, classId);
    }

    @Override
    protected ClassStudySettingViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassStudySettingViewModel.class);
    }

    /**
     * initView reads the data field, not this parameter, so it relies on super.setData having
     * stored the new detail first.
     */
    @Override
    protected void setData(GetClassDetailResult data) {
        super.setData(data);
        initView();
    }

    /**
     * Returns true; deleteStudentAndUpdate depends on EventBus delivery for this screen.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}

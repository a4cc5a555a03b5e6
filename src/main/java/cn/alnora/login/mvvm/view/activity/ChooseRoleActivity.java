/*
 * Shows teacher and student cards, each opening BindingSchoolActivity with the matching role. Back
 * does not simply close the screen. It asks for confirmation first. On confirm it clears login
 * info, opens LoginActivity with skip_mode 1 and flags to hide back and finish the app, and then
 * finishes every tracked activity.
 */
package cn.alnora.login.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.login.R;

/**
 * 选择角色
 *
 */
public class ChooseRoleActivity extends BaseActivity<BaseViewModel> {
    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setTitleBarLineVisible(false);
        return super.checkInitBundle(bundle);
    }

    @Override
    public void onBackPressed() {
        new CommonAlertDialog(this).setMessage(getString(R.string.lgn_binding_exit_app_confirm))
                .setPositiveText(getString(R.string.lgn_binding_exit)).hideTitle()
                .setOnPositiveClickListener((v) -> {
                    ViewUtils.clearLoginInfo();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("skip_mode", 1);
                    intent.putExtra("is_hide_back", true);
                    intent.putExtra("is_finish_app", true);
                    startActivity(intent);
                    // Runs after startActivity, so the login screen has already been requested
                    // before the tracked activities are closed.
                    ActivityTracker.getInstance().finishAllActivities();
                })
                .show();
    }

    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.lgn_activity_choose_role, null);
        view.findViewById(R.id.cd_teacher_role).setOnClickListener(v ->
                BindingSchoolActivity.launch(this, BindingSchoolActivity.ROLE_TEACHER));

        view.findViewById(R.id.cd_student_role).setOnClickListener(v ->
                BindingSchoolActivity.launch(this, BindingSchoolActivity.ROLE_STUDENT));
        return view;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // No view model is created for this screen.
        return null;
    }
}

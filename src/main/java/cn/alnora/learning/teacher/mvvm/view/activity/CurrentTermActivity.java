/*
 * Shows the current term of one class and the action that fits it. checkInitBundle takes classId
 * from the intent, and loadData passes it with the mode to CurrentTermViewModel; the loaded
 * CurrentTermInfo then drives initViews. With no term, the button opens TermSettingActivity in
 * create mode. With a term, the row opens it in edit mode and the button asks to archive the term.
 * EditTermEvent and CreateTermEvent refresh loadingPager.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.event.CreateTermEvent;
import cn.alnora.learning.teacher.mvvm.model.entity.event.EditTermEvent;
import cn.alnora.learning.teacher.mvvm.viewmodel.CurrentTermViewModel;

import com.bytedance.applog.q.a_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CurrentTermActivity extends BaseLoadActivity<CurrentTermInfo, CurrentTermViewModel> implements View.OnClickListener {
    private static final String TAG = CurrentTermActivity.class.getSimpleName();
    private CommonSettingItemView setCurrentTermItem;
    private TextView manageTipText, manageButton; // 管理提示文案，管理按钮
    /**
     * Read from the classId extra and forwarded to the history and term setting screens.
     */
    private String classId;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected CurrentTermViewModel createViewModel() {
        return new ViewModelProvider(this).get(CurrentTermViewModel.class);
    }

    @Override
    protected View createSuccessView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_current_term, null, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The history action is enabled and shown in normal text colour only when hasHistoryTerm
        // is true. Otherwise it is greyed with base_enable.
        setRightOneTitle(getString(R.string.leat_history_term));
        setRightOneEnabled(data.hasHistoryTerm);
        setRightOneTitleColor(data.hasHistoryTerm ? R.color.base_text_h1_black : R.color.base_enable);
        setCurrentTermItem = rootView.findViewById(R.id.csiv_set_current_term);
        manageTipText = rootView.findViewById(R.id.tv_manage_tip);
        manageButton = rootView.findViewById(R.id.tv_manage);
        // A null term hides the term row and turns the button into a create action that is always
        // enabled. With a term, the button archives instead and is enabled only when endFlag is
        // true.
        if (data.term == null) {
            setCurrentTermItem.setVisibility(View.GONE);
            manageTipText.setText(getString(R.string.leat_please_create_new_term));
            manageButton.setText(getString(R.string.leat_create_new_term));
            manageButton.setEnabled(true);
        } else {
            setCurrentTermItem.setVisibility(View.VISIBLE);
            manageTipText.setText(getString(R.string.leat_save_current_term_tip));
            manageButton.setText(getString(R.string.leat_save_current_term));
            manageButton.setEnabled(data.endFlag);
        }
        setCurrentTermItem.setOnClickListener(this);
        manageButton.setOnClickListener(this);
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadCurrentTerm(mode, classId);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.leat_term_setting);
        classId = getIntent().getStringExtra("classId");
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void onRightOneClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, TermHistoryActivity.class);
        intent.putExtra("classId", classId);
        DensityUtils.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        int id = v.getId();
        if (id == R.id.csiv_set_current_term) {
            Intent intent = new Intent();
            intent.setClass(this, TermSettingActivity.class);
            intent.putExtra("task_setting_type", "edit");
            // Edit mode receives the whole CurrentTermInfo as current_term along with the class
            // id. Create mode below sends only the class id.
            intent.putExtra("current_term", data);
            intent.putExtra("classId", classId);
            DensityUtils.startActivity(intent);
        } else if (id == R.id.tv_manage) {
            if (data.term == null) {
                Intent intent = new Intent();
                intent.setClass(this, TermSettingActivity.class);
                intent.putExtra("task_setting_type", "create");
                intent.putExtra("classId", classId);
                DensityUtils.startActivity(intent);
            } else {
                showConfirmDialog();
            }
        }
    }

    // 存档当前学期确认弹窗
    private void showConfirmDialog() {
        // Only reached when data.term is non-null, so the id comes from the loaded term. Archiving
        // runs only from the positive button.
        new CommonAlertDialog(this)
                .setMessage(getString(R.string.leat_file_term_confirm_tip))
                .setPositiveListener(v -> viewModel.archiveTerm(data.term.id))
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editTermAndUpdate(EditTermEvent event) {
        loadingPager.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createTermAndUpdate(CreateTermEvent event) {
        loadingPager.refresh();
    }
}

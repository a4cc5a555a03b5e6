/*
 * Lets the signed-in user change their nickname. createContentView2 inflates the layout and wires
 * the views. The field is prefilled from UserSession, and the save button is enabled only while
 * the trimmed text is non-empty. A tap passes the trimmed text to
 * UserInfoDetailViewModel.modifyField with field code 1.
 */
package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.viewmodel.UserInfoDetailViewModel;

public class EditNikeNameActivity extends BaseActivity<UserInfoDetailViewModel> {

    private View rootView;
    private TextView titleView;
    private Button saveButton;
    private EditText nikeNameInput;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // The title is set here; the return value comes from the base class's own bundle check.
        setCenterTitleRes(R.string.my_modify_nike_name);
        return super.checkInitBundle(bundle);
    }

    @Override
    protected View createContentView2() {
        rootView = LayoutInflater.from(this).inflate(R.layout.my_activity_edit_nike_name, null);
        initViews5();
        return rootView;
    }

    @Override
    protected UserInfoDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(UserInfoDetailViewModel.class);
    }

    private void updateSaveState() {

        // Trimming makes input of only spaces, such as "   ", count as empty, so saving stays
        // disabled.
        saveButton.setEnabled(!TextUtils.isEmpty(nikeNameInput.getText().toString().trim()));
    }

    private void initViews5() {

        titleView = rootView.findViewById(R.id.tv_title);
        saveButton = rootView.findViewById(R.id.bt_save);
        nikeNameInput = rootView.findViewById(R.id.et_nike_name);
        // With no session user the method returns here, before the prefill and before any listener
        // is attached.
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null)
            return;
        // Prefilling happens before the watcher is registered, so it does not trigger
        // updateSaveState; the call at the end sets the initial state instead.
        nikeNameInput.setText(userInfo.nickname);
        saveButton.setOnClickListener(v -> {
            // Taps that ClickUtils.isFastClick reports for this button id are ignored and send
            // nothing.
            if (!ClickUtils.isFastClick(R.id.bt_save)) {
                viewModel.modifyField(1, nikeNameInput.getText().toString().trim());
            }
        });
        nikeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so clearing the field disables the button at
                // once.
                updateSaveState();
            }
        });
        updateSaveState();
    }

}

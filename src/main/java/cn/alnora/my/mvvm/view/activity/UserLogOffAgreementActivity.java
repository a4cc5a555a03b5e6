/*
 * Shows the account log-off agreement screen. The base loading activity calls loadData, which asks
 * SsoInfoViewModel for SSO info. Once that arrives, createSuccessView builds the page from the
 * loaded data, copying its mobile and email into userInfo and showing the masked account. Next
 * refuses to continue when both contacts are empty; otherwise it forwards the same data to
 * UserLogOffActivity. Cancel simply closes the screen.
 */
package cn.alnora.my.mvvm.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetSsoInfoResult;
import cn.alnora.my.mvvm.viewmodel.SsoInfoViewModel;

public class UserLogOffAgreementActivity extends BaseLoadActivity<GetSsoInfoResult, SsoInfoViewModel> implements View.OnClickListener {
	public static final String TAG = UserLogOffAgreementActivity.class.getSimpleName();

	/**
	 * Created on first use in initViews; onClick reads it without a null check, which holds
	 * because the buttons only get listeners after initViews has filled it.
	 */
	private UserInfo userInfo;

	private TextView logOffUserText;
	private Button cancelButton;
	private Button nextButton;

	private void showLogOffFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.my_log_off_fail_title));
		builder.setMessage(getString(R.string.my_log_off_fail_content));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.comm_confirm), (DialogInterface dialog, int which) -> {
			com.bytedance.applog.q.a_2.a(dialog, which);
			dialog.dismiss();
		});
		builder.show();
	}

	private void initViews(View view) {
		logOffUserText = view.findViewById(R.id.tv_log_off_user);
		cancelButton = view.findViewById(R.id.bt_cancel);
		nextButton = view.findViewById(R.id.bt_next);

		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		// Reads data directly, so the loaded result must already be set when the success view is
		// built; a null data here would throw.
		userInfo.phone = data.mobile;
		userInfo.email = data.email;

		logOffUserText.setText(String.format(getString(R.string.my_user_log_off), StringUtils.maskAccount(userInfo)));

		cancelButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected View createSuccessView() {
		View view = LayoutInflater.from(this).inflate(R.layout.my_activity_user_log_off_agreement, null, false);
		initViews(view);
		return view;
	}

	@Override
	protected boolean checkInitBundle(Bundle savedInstanceState) {
		setCenterTitle(getString(R.string.my_log_off));
		return true;
	}

	@Override
	public void onClick(View v) {
		com.bytedance.applog.q.a_2.a(v);
		int id = v.getId();
		if (id == R.id.bt_next) {
			// Blocks log-off only when neither a phone nor an email is known; one non-empty value
			// is enough to proceed.
			if (TextUtils.isEmpty(userInfo.phone) && TextUtils.isEmpty(userInfo.email)) {
				showLogOffFailDialog();
			} else {
				Intent intent = new Intent();
				// The whole SSO result is passed on under this key, so the next screen does not
				// need to load it again.
				intent.putExtra("extra_data_1", data);
				intent.setClass(this, UserLogOffActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.bt_cancel) {
			finish();
		}
	}
	
	@Override
	protected void loadData(int mode) {
		viewModel.loadSsoInfo(mode);
	}
	
	@Override
	protected SsoInfoViewModel createViewModel() {
		return new ViewModelProvider(this).get(SsoInfoViewModel.class);
	}
}

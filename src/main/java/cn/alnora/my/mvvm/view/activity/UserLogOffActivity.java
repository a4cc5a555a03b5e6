package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.mvvm.viewmodel.CodeViewModel;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonEditText;
import cn.alnora.commonsdk.weight.ImageAuthCodeDialog;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetSsoInfoResult;
import cn.alnora.my.mvvm.viewmodel.UserLogOffViewModel;

public class UserLogOffActivity extends BaseActivity<UserLogOffViewModel> {

    private TextView logOffCodeText;
    private Button nextButton;

    private CommonEditText codeInput;

    private CodeViewModel codeViewModel;
    private CodeCountDownTimer countDownTimer;
    private UserInfo userInfo;
    private GetSsoInfoResult ssoInfo;
    private ImageAuthCodeDialog codeDialog;


    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.my_activity_user_log_off, null, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        logOffCodeText = view.findViewById(R.id.tv_log_off_code);
        // Shows the masked account the code will be sent to.
        logOffCodeText.setText(String.format(getString(R.string.my_user_log_off_code), StringUtils.maskAccount(userInfo)));
        nextButton = view.findViewById(R.id.bt_next);
        nextButton.setOnClickListener(v -> showLogOffConfirm());
        codeInput = view.findViewById(R.id.cet_code);
        codeInput.setOnRightTextClickListener(v -> showCodeDialog());
        codeInput.setRightTextEnabled(true);
        // Next stays disabled while the code field is empty.
        codeInput.setOnEditTextChangListener(input -> nextButton.setEnabled(!TextUtils.isEmpty(input)));
    }

    @Override
    protected boolean checkInitBundle(Bundle arguments) {
        setCenterTitle(getString(R.string.my_log_off));
        // The "extra_data_1" extra must hold a GetSsoInfoResult; ssoInfo is dereferenced right
        // away.
        ssoInfo = (GetSsoInfoResult) getIntent().getSerializableExtra("extra_data_1");
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // Only phone and email are filled in. Every later send prefers phone and falls back to
        // email.
        userInfo.phone = ssoInfo.mobile;
        userInfo.email = ssoInfo.email;
        codeViewModel.getViewEvents().observe(this, new BaseAppCompatActivity.BaseObserver());
        codeViewModel.getCodeResult().observe(this, resource -> {
            // Type 2 means the code was sent: close the captcha dialog, disable resend, and
            // restart the countdown. Any other status fetches a fresh image code.
            if (resource.type == 2) {
                //验证码发送成功
                if (codeDialog != null) {
                    codeDialog.dismiss();
                }
                codeInput.setRightTextEnabled(false);
                // Cancel the previous timer so two countdowns never write the label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 60 s total with a tick every second; onFinish re-enables resend.
                countDownTimer = new CodeCountDownTimer(60000, 1000);
                countDownTimer.start();
            } else {
                if (codeDialog != null) {
                    codeDialog.refreshCode();
                }
            }
        });

        codeViewModel.getImageCodeResult().observe(this, resource -> {
            if (resource.type == 2) {
                // A failed fetch passes null to clear the shown image code.
                codeDialog.setAuthCode((ImageAuthCode) resource.data);
            } else {
                codeDialog.setAuthCode(null);
            }
        });
        // False when there's neither a phone nor an email to send a code to.
        return userInfo != null && (!TextUtils.isEmpty(userInfo.phone) || !TextUtils.isEmpty(userInfo.email));
    }

    @Override
    protected UserLogOffViewModel createViewModel() {
        codeViewModel = new ViewModelProvider(this).get(CodeViewModel.class);
        return new ViewModelProvider(this).get(UserLogOffViewModel.class);
    }


    private void showCodeDialog() {
        // The dialog is built once and reused on later taps.
        if (codeDialog == null) {
            codeDialog = new ImageAuthCodeDialog(this);
            codeDialog.setOnSendClickListener(new ImageAuthCodeDialog.SendListener() {
                @Override
                public void onSend(String authCode, String captchaToken) {
                    // The account is the phone if present, otherwise the email.
                    codeViewModel.requestCode(CodeViewModel.createParams()
                            .setImageCode(authCode)
                            .setImageKey(captchaToken)
                            .setCodeType("2")
                            .setSendType("2")
                            .setAccount(TextUtils.isEmpty(userInfo.phone) ? userInfo.email : userInfo.phone));
                }

                @Override
                public void onRefresh() {
                    codeViewModel.requestImageCode();
                }
            });
        }
        codeDialog.safeShow();
    }

    private void showLogOffConfirm() {
        new CommonAlertDialog(this)
                .setBoldContent(UiUtils.getStringById(R.string.my_log_off_confirm_tip))
                .setConfirmText(UiUtils.getStringById(R.string.my_log_off_confirm))
                .setConfirmListener(view -> {
                    // The third argument is 1 when the account is an email and 0 when it's a
                    // phone. The code is trimmed before sending.
                    viewModel.logOff(TextUtils.isEmpty(userInfo.phone) ? userInfo.email : userInfo.phone, codeInput.getText().toString().trim(), TextUtils.isEmpty(userInfo.phone) ? 1 : 0);
                })
                .setCancelText(UiUtils.getStringById(R.string.my_log_off_give_up))
                .setCancelListener(view -> {
                })
                .show();
    }

    /**
     * Inner class, since it writes to this activity's codeInput.
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the "get code" text and makes it clickable again.
            codeInput.setRightText(getString(R.string.comm_get_code), true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division, e.g. 42,700 ms shows 42; the text stays
            // unclickable until onFinish.
            codeInput.setRightText(String.format(getString(R.string.comm_reset_code), millisUntilFinished / 1000), false);
        }
    }
}

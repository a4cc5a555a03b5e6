/*
 * Resets the password of a phone or email account once a verification code has been sent to it.
 * The title bar's right action switches between phone and email mode. An account passed as
 * extra_data_1 picks email mode when it matches the email pattern. The code button validates the
 * account and calls requestVerifyCode. A GetCodeTypeEvent for page 3 then opens either a Geetest
 * challenge or an image captcha dialog, and both paths ask CodeViewModel to send the code. A
 * successful send starts a 60-second ResendTimer that keeps the code button disabled, and a
 * successful reset returns the account as extra_data_1.
 */
package cn.alnora.login.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.GeetestManager;
import cn.alnora.commonsdk.mvvm.viewmodel.CodeViewModel;
import cn.alnora.commonsdk.mvvm.viewmodel.SSOInfoUpdateViewModel;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.commonsdk.weight.CommonEditText;
import cn.alnora.commonsdk.weight.ImageAuthCodeDialog;
import cn.alnora.login.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 包含邮箱或者手机号码
 *
 * 忘记密码重置密码页面
 */
public class ForgetPasswordActivity extends BaseActivity<SSOInfoUpdateViewModel> implements
        CommonEditText.OnRightTextClickListener, ImageAuthCodeDialog.SendListener {
    /**
     * mode holds one of these; it defaults to 0, phone.
     */
    public static final int MODE_PHONE = 0;
    public static final int MODE_EMAIL = 1;

    // 重发验证码时间间隔
    public static final long COUNTDOWN_MILLIS = 60 * 1000;

    private ImageAuthCodeDialog captchaDialog;
    private CodeViewModel codeViewModel;
    /**
     * On each successful send the old timer is cancelled and a new one is assigned, so only one
     * countdown runs.
     */
    private ResendTimer countDownTimer;
    private CommonEditText accountInput;
    private CommonEditText passwordInput;
    private CommonEditText codeInput;
    private Button submitButton;

    private int mode;
    private String initialAccount;

    private String account;
    private String password;
    private String code;

    /**
     * True while ResendTimer ticks, which stops updateSubmitState from re-enabling the code button
     * mid-countdown.
     */
    private boolean isCounting;

    /**
     * Submit needs account, code and password all non-empty after trimming; the code button
     * follows the account field's text only while no countdown runs.
     */
    private void updateSubmitState() {
        boolean agree = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(code);
        agree = agree && !TextUtils.isEmpty(password);
        submitButton.setEnabled(agree);
        if (!isCounting) {
            codeInput.setRightTextEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim()));
        }
    }

    /**
     * Hands the reset account back so the caller can prefill it.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("extra_data_1", account);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews(View contentView) {
        accountInput = contentView.findViewById(R.id.cet_forget_phone_or_eamil);
        codeInput = contentView.findViewById(R.id.cet_forget_code);
        passwordInput = contentView.findViewById(R.id.cet_forget_password);
        submitButton = contentView.findViewById(R.id.bt_confirm);

        // Email mode applies only if the passed account matches the email pattern; otherwise mode
        // stays phone.
        if (!TextUtils.isEmpty(initialAccount)) {
            accountInput.setText(initialAccount);
            mode = RegexUtils.isEmail(initialAccount) ? MODE_EMAIL : MODE_PHONE;
        }

        accountInput.setOnEditTextChangListener(text -> {
            // Values are stored trimmed, so whitespace-only input counts as empty for the submit
            // check.
            account = text.trim();
            updateSubmitState();
        });

        codeInput.setOnEditTextChangListener(text -> {
            code = text.trim();
            updateSubmitState();
        });

        passwordInput.setOnEditTextChangListener(text -> {
            password = text.trim();
            updateSubmitState();
        });

        submitButton.setOnClickListener(this::onSubmitClick);
        codeInput.setOnRightTextClickListener(this);
        // Sets the starting state: all three strings are null, so submit starts disabled.
        updateSubmitState();
    }

    private void onSubmitClick(View v) {
        if (ClickUtils.isFastClick(R.id.bt_confirm)) return;
        // Mode picks the reset call; any value other than MODE_EMAIL goes to the phone reset.
        if (mode == MODE_EMAIL) {
            viewModel.resetByEmail(account, code, password);
        } else {
            viewModel.resetByPhone(account, code, password);
        }
    }

    private void initData() {
        // The right title names the mode a tap switches to: in phone mode it shows the email
        // label.
        setRightOneTitle(UiUtils.getStringById(mode == MODE_PHONE ?
                R.string.lgn_forget_password_email : R.string.lgn_forget_password_phone));
        accountInput.setHint(UiUtils.getStringById(mode == MODE_PHONE ?
                R.string.lgn_forget_input_phone_tip : R.string.lgn_forget_input_email_tip));
    }

    @Override
    protected void onRightOneClick(View v) {
        super.onRightOneClick(v);
        // Toggles between the two modes; the typed account and code are kept.
        mode = (mode == MODE_PHONE ? MODE_EMAIL : MODE_PHONE);
        initData();
    }

    @Override
    public void onRefresh() {
        // Asks for a new image captcha; the answer arrives through getImageCodeResult.
        codeViewModel.requestImageCode();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Holds the raw JSON from onDialogResult; onSuccess parses this field rather than its own
     * argument.
     */
    String geetestResult;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeTypeEvent(GetCodeTypeEvent event) {
        // Events for any page other than 3 are ignored.
        if (event.page != 3) return;
        dismissLoadingDialog();
        if (event.gt3) {
            GeetestManager.getInstance().startCaptcha(this, event.challenge, event.gt, new GeetestManager.GeetestListener() {
                @Override
                public void onDialogResult(String result) {
                    super.onDialogResult(result);
                    geetestResult = result;
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // If the stored result is malformed or lacks any of the three keys,
                        // JSONException is caught and printed and no code is requested.
                        JSONObject jsonObject = new JSONObject(geetestResult);
                        codeViewModel.requestCode(CodeViewModel.createParams()
                                .setChallenge(jsonObject.getString("geetest_challenge"))
                                .setSeccode(jsonObject.getString("geetest_seccode"))
                                .setValidate(jsonObject.getString("geetest_validate"))
                                .setCodeType("2")
                                .setSendType("2")
                                .setAccount(account));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The dialog is built once and reused, with this activity as its send listener.
            if (captchaDialog == null) {
                captchaDialog = new ImageAuthCodeDialog(this);
                captchaDialog.setOnSendClickListener(this);
            }
            captchaDialog.safeShow();
        }
    }

    @Override
    public void onTextRightListener(View right) {
        // Reads the field directly so validation sees the current text.
        account = accountInput.getText().toString().trim();
        if (mode == MODE_EMAIL) {
            // Email mode checks the email pattern and phone mode the mobile pattern; an empty or
            // mismatched account shows a toast and stops.
            if (TextUtils.isEmpty(account) || !RegexUtils.isEmail(account)) {
                showToast(getString(R.string.lgn_forget_email_error_tip));
                return;
            }
        } else {
            if (TextUtils.isEmpty(account) || !RegexUtils.isMobile(account)) {
                showToast(getString(R.string.lgn_register_error_username));
                return;
            }
        }

        showProgressDialog();
        // The page-3 GetCodeTypeEvent handled above decides between Geetest and the image captcha.
        viewModel.requestVerifyCode();
    }

    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.lgn_activity_forget_password, null);
        initViews(view);
        initData();
        return view;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Read here because initViews, run later from createContentView2, uses it.
        initialAccount = getIntent().getStringExtra("extra_data_1");
        // Uses codeViewModel, which only createViewModel assigns, so that must already have run.
        codeViewModel.getViewEvents().observe(this,
                new BaseAppCompatActivity.BaseObserver());
        codeViewModel.getCodeResult().observe(this, result -> {
            // Type 2 closes the captcha, disables the code button and restarts the countdown; any
            // other type refreshes the captcha so a new code can be tried.
            if (result.type == 2) {
                if (captchaDialog != null) {
                    captchaDialog.dismiss();
                }
                codeInput.setRightTextEnabled(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 1000 ms over 60000 ms.
                countDownTimer = new ResendTimer(COUNTDOWN_MILLIS, 1000);
                countDownTimer.start();
            } else {
                if (captchaDialog != null) {
                    captchaDialog.refreshCode();
                }
            }
        });

        codeViewModel.getImageCodeResult().observe(this, result -> {
            // Type 2 shows the returned image; otherwise the dialog is given null.
            if (result.type == 2) {
                captchaDialog.setAuthCode((ImageAuthCode) result.data);
            } else {
                captchaDialog.setAuthCode(null);
            }
        });

        // Phone and email resets share one ending: only type 2 returns the result and finishes.
        viewModel.getPhoneUpdateResult().observe(this, result -> {
            if (result.type != 2) {
                return;
            }
            returnResult();
        });

        viewModel.getEmailUpdateResult().observe(this, result -> {
            if (result.type != 2) {
                return;
            }
            returnResult();
        });
        setTitleBarLineVisible(false);
        return super.checkInitBundle(bundle);
    }

    @Override
    protected SSOInfoUpdateViewModel createViewModel() {
        SSOInfoUpdateViewModel result =
                new ViewModelProvider(this).get(SSOInfoUpdateViewModel.class);
        // The second view model comes from the same provider, so it is scoped to this activity
        // like the main one.
        codeViewModel = new ViewModelProvider(this).get(CodeViewModel.class);
        return result;
    }

    @Override
    public void onSend(String authCode, String authCodeId) {
        codeViewModel.requestCode(CodeViewModel.createParams()
                .setImageCode(authCode)
                .setImageKey(authCodeId)
                .setCodeType("2")
                .setSendType("2")
                .setAccount(account));
    }

    /**
     * 计时器
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the code button only if the account field has text.
            isCounting = false;
            codeInput.setRightText(getString(R.string.comm_get_code),
                    !TextUtils.isEmpty(accountInput.getText().toString().trim()));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            // Integer division truncates: 59999 ms left shows 59.
            long seconds = millisUntilFinished / 1000;
            // Shows the remaining seconds and keeps the button disabled while counting.
            codeInput.setRightText(String.format(getString(R.string.comm_reset_code), seconds), false);
        }
    }
}

/*
 * Edits the account password or binds a new phone number or email, chosen by the int extra
 * "my_modify_type" (1, 2 or 3). Three input fields feed input1Text to input3Text, which gate the
 * submit button, and submit hands all three to SSOInfoUpdateViewModel. For phone and email,
 * tapping the second field's right text validates the first field and asks for a captcha. The
 * GetCodeTypeEvent answer opens either the GeetestManager captcha or an image-code dialog, and
 * both paths end in CodeViewModel.requestCode, whose result starts a 60-second resend countdown. A
 * phone or email bind is then also saved through UserInfoDetailViewModel.
 */
package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.GeetestManager;
import cn.alnora.commonsdk.mvvm.viewmodel.CodeViewModel;
import cn.alnora.commonsdk.mvvm.viewmodel.SSOInfoUpdateViewModel;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.commonsdk.weight.CommonEditText;
import cn.alnora.commonsdk.weight.ImageAuthCodeDialog;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.viewmodel.UserInfoDetailViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneEmailPasswordActivity extends BaseActivity<UserInfoDetailViewModel> implements CommonEditText.OnRightTextClickListener, ImageAuthCodeDialog.SendListener {

    public static final String TAG = EditPhoneEmailPasswordActivity.class.getSimpleName();

    /**
     * These three values are the handled "my_modify_type" extras; any other value matches none of
     * the type branches below.
     */
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_EMAIL = 3;

    /**
     * Read from the intent with -1 as the default; checkInitBundle returns false for 0 or below.
     */
    private int modifyType;
    private TextView titleView;
    private CommonEditText contentInput1, contentInput2, contentInput3;
    private Button submitButton;
    /**
     * Trimmed field texts, set by the change listeners and, for input1Text, also when the code
     * text is tapped. They stay null until the first edit, and TextUtils.isEmpty treats null as
     * empty.
     */
    private String input1Text, input2Text, input3Text;

    private CountDownTimer countDownTimer;
    /**
     * True from the first countdown tick until onFinish, so updateSubmitState leaves the resend
     * text alone while a countdown runs.
     */
    private boolean counting;
    /**
     * 60 000 ms, counted down in 1 000 ms steps.
     */
    public static final long COUNTDOWN_MILLIS = 60 * 1000;

    private CodeViewModel codeViewModel;
    private SSOInfoUpdateViewModel ssoInfoViewModel;

    @Override
    protected View createContentView2() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.my_activity_phone_email_pwd_edit, null, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected UserInfoDetailViewModel createViewModel() {
        // checkInitBundle dereferences codeViewModel and ssoInfoViewModel straight away, so it
        // depends on both being assigned here first.
        UserInfoDetailViewModel userInfoDetailViewModel = new ViewModelProvider(this).get(UserInfoDetailViewModel.class);
        codeViewModel = new ViewModelProvider(this).get(CodeViewModel.class);
        ssoInfoViewModel = new ViewModelProvider(this).get(SSOInfoUpdateViewModel.class);
        return userInfoDetailViewModel;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {

        codeViewModel.getViewEvents().observe(this, new BaseAppCompatActivity.BaseObserver());
        ssoInfoViewModel.getViewEvents().observe(this, new BaseAppCompatActivity.BaseObserver());

        codeViewModel.getCodeResult().observe(this, resource -> {
            // On type 2 the dialog closes and the get-code text is locked. Any running timer is
            // cancelled before a new one starts, so two countdowns never write the label.
            if (resource.type == 2) {
                if (sendCodeDialog != null) sendCodeDialog.dismiss();
                contentInput2.setRightTextEnabled(false);
                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = new SendCodeCountDown(COUNTDOWN_MILLIS, 1000);
                countDownTimer.start();
            } else {
                // Any other type reloads the image code so the user can try again.
                if (sendCodeDialog != null) sendCodeDialog.refreshCode();
            }
        });

        codeViewModel.getImageCodeResult().observe(this, resource -> {
            if (resource.type == 2) {
                sendCodeDialog.setAuthCode((ImageAuthCode) resource.data);
            } else {
                sendCodeDialog.setAuthCode(null);
            }
        });

        ssoInfoViewModel.getPasswordResult().observe(this, resource -> {
            dismissLoadingDialog();
            // The loading dialog is dismissed on every result; the screen closes only on type 2.
            if (resource.type == 2) {
                finish();
            }
        });

        // At type 2 the loading dialog stays up, and the value from the result is saved with field
        // code 3; getModifyResult then dismisses the dialog. Any other type dismisses it at once.
        ssoInfoViewModel.getBindPhoneResult().observe(this, resource -> {
            if (resource.type == 2) {
                viewModel.modifyField(3, (String) resource.data);
            } else {
                dismissLoadingDialog();
            }
        });

        // Same chain as the phone bind, with field code 4.
        ssoInfoViewModel.getBindEmailResult().observe(this, resource -> {
            if (resource.type == 2) {
                viewModel.modifyField(4, (String) resource.data);
            } else {
                dismissLoadingDialog();
            }
        });

        // Ends the loading dialog for the phone and email chains whatever the type, so a failed
        // field save does not leave it showing.
        viewModel.getModifyResult().observe(this, resource -> {
            dismissLoadingDialog();
        });

        // initViews branches on this value; if it runs while modifyType is still 0, no branch
        // matches and the fields keep their layout defaults.
        modifyType = getIntent().getIntExtra("my_modify_type", -1);
        setTitleBarFlags(true, true);
        // Any value other than 1 or 2, including -1, gets the email title.
        setCenterTitle(modifyType == TYPE_PASSWORD ? getString(R.string.my_modify_password) : modifyType == TYPE_PHONE ? getString(R.string.my_modify_phone) : getString(R.string.my_modify_email));
        // A missing extra (-1) or 0 returns false.
        return modifyType > 0;
    }

    private void updateSubmitState() {
        // Submit needs all three fields non-empty after trimming; for example "abc", " ", "x"
        // leaves it disabled because the second field trims to "".
        submitButton.setEnabled(!TextUtils.isEmpty(input1Text) && !TextUtils.isEmpty(input2Text) && !TextUtils.isEmpty(input3Text));
        // While counting, the right text is left as the timer set it, so typing in the first field
        // cannot re-enable it early.
        if (!counting) {
            contentInput2.setRightTextEnabled(!TextUtils.isEmpty(contentInput1.getText().toString().trim()));
        }
    }

    private void initViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_modify_title);
        contentInput1 = rootView.findViewById(R.id.cet_content1);
        contentInput2 = rootView.findViewById(R.id.cet_content2);
        contentInput3 = rootView.findViewById(R.id.cet_content3);
        submitButton = rootView.findViewById(R.id.bt_submit);
        if (modifyType == TYPE_PASSWORD) {
            titleView.setText(getString(R.string.my_input_edit_password));
            contentInput1.setHint(getString(R.string.my_input_edit_password_before));
            contentInput2.setHint(getString(R.string.my_input_edit_password_new));
            contentInput3.setHint(getString(R.string.my_input_edit_new_password_again));
            // Password mode sends no code, so the right text is hidden. updateSubmitState
            // still toggles its enabled state.
            contentInput2.setRightTextVisible(false);

            // Only the old and new password fields get the eye toggle, and only the first field
            // gets a password input type here.
            contentInput2.setShowEye(true);
            contentInput1.setShowEye(true);
            contentInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (modifyType == TYPE_PHONE) {
            titleView.setText(getString(R.string.my_input_edit_mobile_phone));
            contentInput1.setHint(getString(R.string.my_input_mobile_phone));
            contentInput2.setHint(getString(R.string.my_checking_code));
            contentInput3.setHint(getString(R.string.my_input_password));

            // Phone mode limits the first field to digits and keeps the code field as plain text.
            contentInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
            contentInput2.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (modifyType == TYPE_EMAIL) {
            titleView.setText(getString(R.string.my_input_edit_email_address));
            contentInput1.setHint(getString(R.string.my_input_email_address));
            contentInput2.setHint(getString(R.string.my_checking_code));
            contentInput3.setHint(getString(R.string.my_email_modify_password));

            contentInput2.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Each listener stores its trimmed text and rechecks both buttons, so their states follow
        // every edit.
        contentInput1.setOnEditTextChangListener(content -> {
            input1Text = content.trim();
            updateSubmitState();
        });
        contentInput2.setOnEditTextChangListener(content -> {
            input2Text = content.trim();
            updateSubmitState();
        });
        contentInput3.setOnEditTextChangListener(content -> {
            input3Text = content.trim();
            updateSubmitState();
        });
        // The right-text tap is handled by onTextRightListener on this activity.
        contentInput2.setOnRightTextClickListener(this);
        submitButton.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(R.id.bt_submit)) {
                submit(v);
            }
        });
        // Sets the starting state before any edit; submit starts disabled because the stored texts
        // are still null.
        updateSubmitState();
    }

    private void submit(View v) {
        // The loading dialog shown here is dismissed by the matching observer in checkInitBundle.
        // For password the three values are the old password, the new one and the repeat, and for
        // phone and email they are the account, the code and the password, following the hints set
        // in initViews.
        showProgressDialog();
        if (modifyType == TYPE_PASSWORD) {
            ssoInfoViewModel.updatePassword(input1Text, input2Text, input3Text);
        } else if (modifyType == TYPE_PHONE) {
            ssoInfoViewModel.bindPhone(input1Text, input2Text, input3Text);
        } else if (modifyType == TYPE_EMAIL) {
            ssoInfoViewModel.bindEmail(input1Text, input2Text, input3Text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing into the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public boolean isRightTextEnabled() {
        return true;
    }

    /**
     * Shares the counting flag with updateSubmitState and drives the second field's right text
     * while it runs.
     */
    class SendCodeCountDown extends CountDownTimer {

        /**
         * @param millisInFuture    表示以「 毫秒为单位 」倒计时的总数
         *                          例如 millisInFuture = 1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public SendCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            counting = false;
            // Re-enables the code text only if the first field still has text, the same rule that
            // updateSubmitState uses.
            contentInput2.setRightText(getString(R.string.comm_get_code), !TextUtils.isEmpty(contentInput1.getText().toString().trim()));
            //如果计时器正常结束，则执行此代码
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counting = true;
            // Shows whole seconds left by integer division, so 45 600 ms shows 45, and keeps the
            // text disabled while counting.
            contentInput2.setRightText(String.format(getString(R.string.comm_reset_code), millisUntilFinished / 1000), false);
        }
    }

    /**
     * Created on the first non-captcha event and reused afterwards; the code-result observers
     * dismiss or refresh it.
     */
    private ImageAuthCodeDialog sendCodeDialog;

    /**
     * Registers for the GetCodeTypeEvent that requestCaptcha answers with.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeTypeEvent(GetCodeTypeEvent event) {
        // Only events for page 4 are handled here; events for other pages are ignored.
        if (event.page != 4) {
            return;
        }
        // Ends the loading dialog that onTextRightListener showed before asking for the captcha.
        dismissLoadingDialog();
        // A true gt3 starts the GeetestManager captcha; a false one shows the image-code dialog.
        if (event.gt3) {
            GeetestManager.getInstance().startCaptcha(this, event.challenge, event.gt, new GeetestManager.GeetestListener() {
                @Override
                public void onDialogResult(String result) {
                    super.onDialogResult(result);
                    // onSuccess parses only this stored field, so it depends on onDialogResult
                    // having run first.
                    geetestResult = result;
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // The three geetest_ keys are read from the stored JSON and sent with code
                        // type "3", send type "0" and the account from input1Text. On a parse
                        // error the trace is printed and no code is requested.
                        JSONObject json_res = new JSONObject(geetestResult);
                        codeViewModel.requestCode(CodeViewModel.createParams()
                            .setChallenge(json_res.getString("geetest_challenge"))
                            .setSeccode(json_res.getString("geetest_seccode"))
                            .setValidate(json_res.getString("geetest_validate"))
                            .setCodeType("3")
                            .setSendType("0")
                            .setAccount(input1Text));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Built once with this activity as its listener, so its send and refresh actions reach
            // onSend and onRefresh.
            if (sendCodeDialog == null) {
                sendCodeDialog = new ImageAuthCodeDialog(this);
                sendCodeDialog.setOnSendClickListener(this);
            }
            sendCodeDialog.safeShow();
        }
    }

    @Override
    public void onTextRightListener(View v) {
        // The text is read again here rather than taken from the listener, so the latest content
        // is validated and sent.
        input1Text = contentInput1.getText().toString().trim();
        // Phone must pass RegexUtils.isMobile and email must pass RegexUtils.isEmail; the password
        // type has no check here.
        if (modifyType == TYPE_PHONE) {
            if (TextUtils.isEmpty(input1Text) || !RegexUtils.isMobile(input1Text)) {
                showToast(getString(R.string.comm_phone_error));
                return;
            }
        } else if (modifyType == TYPE_EMAIL) {
            if (TextUtils.isEmpty(input1Text) || !RegexUtils.isEmail(input1Text)) {
                showToast(getString(R.string.comm_email_error));
                return;
            }
        }
        showProgressDialog();
        // The answer arrives as a GetCodeTypeEvent and is handled in onGetCodeTypeEvent.
        viewModel.requestCaptcha();
    }

    /**
     * Raw result from the captcha dialog, written in onDialogResult and read in onSuccess.
     */
    String geetestResult;

    @Override
    public void onRefresh() {
        // The new image arrives through getImageCodeResult, which fills the dialog.
        codeViewModel.requestImageCode();
    }

    @Override
    public void onSend(String code, String pin) {
        // Same request as the captcha path, but it carries the typed image code and its key
        // instead of the captcha values.
        codeViewModel.requestCode(CodeViewModel.createParams()
                .setImageCode(code).setImageKey(pin).setCodeType("3")
                .setSendType("0")
                .setAccount(input1Text));
    }
}

/*
 * Runs the registration form. The phone, SMS code, nickname and password fields enable submit once
 * all are non-empty, and submit passes them, with the agreement checkbox state, to
 * RegisterViewModel. Requesting the SMS code goes through verification: the code field's right
 * text asks RegisterViewModel for the code type, and the answer arrives as a GetCodeTypeEvent for
 * page 1. Either the GeetestManager captcha or an ImageAuthCodeDialog then supplies the proof sent
 * with CodeViewModel.requestCode. A successful code result starts a 60-second SendCodeTimer, and
 * through mIsStartSend this keeps updateSubmitState from re-enabling the get-code text until the
 * countdown ends.
 */
package cn.alnora.login.mvvm.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.GeetestManager;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.mvvm.viewmodel.CodeViewModel;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.commonsdk.weight.CommonEditText;
import cn.alnora.commonsdk.weight.ImageAuthCodeDialog;
import cn.alnora.login.R;
import cn.alnora.login.mvvm.viewmodel.RegisterViewModel;

import com.bytedance.applog.q.a_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself listens for the code field's right text, the image-code dialog and the
 * register button.
 */
public class RegisterActivity extends BaseActivity<RegisterViewModel>
        implements CommonEditText.OnRightTextClickListener, ImageAuthCodeDialog.SendListener,
        View.OnClickListener {


    private CommonEditText mPhoneInput;
    private CommonEditText mCodeInput;
    private CommonEditText mNikeNameInput;
    private CommonEditText mPwdInput;
    private AppCompatCheckBox mAgreementCb;
    private Button mRegisterBtn;
    /**
     * Trimmed field values; the change listeners keep them current, and submitRegister reads the
     * fields again before sending.
     */
    private String mPhone;
    private String mCode;
    private String mNikeName;
    private String mPwd;
    /**
     * Created on the first image-verification event and reused afterwards; it stays null if only
     * captcha verification has happened.
     */
    private ImageAuthCodeDialog mImageAuthCodeDialog;
    private CodeViewModel mCodeViewModel;
    /**
     * True while the countdown runs; onTick sets it and onFinish clears it.
     */
    private boolean mIsStartSend;
    private TextView mAgreementTv;
    private View mRootView;

    /**
     * Raw captcha dialog result, parsed later in onSuccess.
     */
    private String mGeetestStr;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * All four values must be non-empty to enable submit; the agreement checkbox is not checked
     * here and is passed to the view model instead. Outside a countdown, the get-code text follows
     * the phone field, for example enabled after typing a number and disabled after clearing it.
     */
    private void updateSubmitState() {
        boolean isContinueEnable = !TextUtils.isEmpty(mPhone)
                && !TextUtils.isEmpty(mCode)
                && !TextUtils.isEmpty(mNikeName)
                && !TextUtils.isEmpty(mPwd);
        mRegisterBtn.setEnabled(isContinueEnable);
        if (!mIsStartSend) {
            String name = mPhoneInput.getText().toString().trim();
            mCodeInput.setRightTextEnabled(!TextUtils.isEmpty(name));
        }
    }

    /**
     * Fixed character ranges 7 to 13 and 14 to 20 of the tip become links to the agreement and
     * privacy pages, so they depend on the wording of lgn_register_have_read_and_agree_tip, and a
     * tip shorter than 20 characters makes setSpan throw.
     */
    private void initAgreementText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.lgn_register_have_read_and_agree_tip));
        // Both spans open CommonWebViewActivity with a webview_url extra and draw in the primary
        // color without an underline.
        ClickableSpan agreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(RegisterActivity.this, CommonWebViewActivity.class);
                intent.putExtra("webview_url", "https://app.vendor.example/docs/agreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.base_colorPrimary));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent webViewIntent = new Intent();
                webViewIntent.putExtra("webview_url", "https://app.vendor.example/docs/privacy.html");
                webViewIntent.setClass(RegisterActivity.this, CommonWebViewActivity.class);
                startActivity(webViewIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.base_colorPrimary));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(agreementClickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(privacyClickableSpan, 14, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mAgreementTv.setText(spannableStringBuilder);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        //点击去除背景色
        mAgreementTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Reads children through mRootView, so it runs only from createContentView2 after inflation.
     */
    private void initViews4() {
        mPhoneInput = mRootView.findViewById(R.id.cet_register_phone);
        mCodeInput = mRootView.findViewById(R.id.cet_register_code);
        mNikeNameInput = mRootView.findViewById(R.id.cet_register_nike_name);
        mPwdInput = mRootView.findViewById(R.id.cet_register_password);
        mAgreementCb = mRootView.findViewById(R.id.cb_agree_law);
        mAgreementTv = mRootView.findViewById(R.id.tv_agree_law);
        mRegisterBtn = mRootView.findViewById(R.id.bt_register);
        mRegisterBtn.setOnClickListener(this);
        mCodeInput.setOnRightTextClickListener(this);
        initEditListeners();
        updateSubmitState();
        initAgreementText();
    }

    /**
     * Reads the fields again rather than relying on the listener values, and passes the checkbox
     * state along instead of checking it here.
     */
    private void submitRegister() {
        if (ClickUtils.isFastClick(R.id.bt_register)) {
            return;
        }
        mPhone = mPhoneInput.getText().toString().trim();
        mCode = mCodeInput.getText().toString().trim();
        mNikeName = mNikeNameInput.getText().toString().trim();
        mPwd = mPwdInput.getText().toString().trim();
        viewModel.register(mAgreementCb.isChecked(),
                mPhone, mCode, mNikeName, mPwd);
    }

    private void initEditListeners() {
        mPhoneInput.setOnEditTextChangListener(s -> {
            mPhone = s.trim();
            updateSubmitState();
        });
        mCodeInput.setOnEditTextChangListener(s -> {
            mCode = s.trim();
            updateSubmitState();
        });
        mNikeNameInput.setOnEditTextChangListener(s -> {
            mNikeName = s.trim();
            updateSubmitState();
        });
        mPwdInput.setOnEditTextChangListener(s -> {
            mPwd = s.trim();
            updateSubmitState();
        });
    }

    @Override
    public void onRefresh() {
        // Called when the image-code dialog wants a new image; the result comes back through
        // getImageCodeResult.
        mCodeViewModel.requestImageCode();
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        // Only the register button is wired to this listener; the id check ignores any other view.
        if (v.getId() == R.id.bt_register) {
            submitRegister();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its callbacks stop touching the views once the screen is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeTypeEvent(GetCodeTypeEvent event) {
        // Handles only page 1 events, the ones for this screen; dismissLoadingDialog closes the
        // dialog shown when the code type was requested.
        if (event.page != 1) {
            return;
        }
        dismissLoadingDialog();
        if (event.gt3) {
            // Captcha path: the three geetest_ values from the stored dialog JSON are sent with
            // code type "1", send type "0" and the current mPhone. A JSON error is only printed.
            GeetestManager.getInstance().startCaptcha(this, event.challenge, event.gt, new GeetestManager.GeetestListener() {
                @Override
                public void onDialogResult(String result) {
                    super.onDialogResult(result);
                    mGeetestStr = result;
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(mGeetestStr);
                         mCodeViewModel.requestCode(CodeViewModel.createParams()
                                .setChallenge(jsonObject.getString("geetest_challenge"))
                                .setSeccode(jsonObject.getString("geetest_seccode"))
                                .setValidate(jsonObject.getString("geetest_validate"))
                                .setCodeType("1")
                                .setSendType("0")
                                .setAccount(mPhone)
                        );

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Image path: the dialog is built once and reused, and its send action calls onSend.
            if (mImageAuthCodeDialog == null) {
                mImageAuthCodeDialog = new ImageAuthCodeDialog(this);
                mImageAuthCodeDialog.setOnSendClickListener(this);
            }
            mImageAuthCodeDialog.safeShow();
        }
    }

    @Override
    public void onTextRightListener(View v) {
        // Only a phone that passes RegexUtils.isMobile gets a code-type request; empty or invalid
        // input shows the same username error toast.
        mPhone = mPhoneInput.getText().toString().trim();
        if (!TextUtils.isEmpty(mPhone)) {
            if (RegexUtils.isMobile(mPhone)) {//手机号
                showProgressDialog();
                viewModel.getCodeType();
            } else {
                showToast(getString(R.string.lgn_register_error_username));
            }
        } else {
            showToast(getString(R.string.lgn_register_error_username));
        }
    }

    @Override
    protected View createContentView2() {
        // Assigned before initViews4 runs, because that method looks up every child through
        // mRootView.
        mRootView =  LayoutInflater.from(this).inflate(R.layout.lgn_activity_register, null);
        initViews4();
        return mRootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Relies on mCodeViewModel already being set in createViewModel.
        mCodeViewModel.getViewEvents().observe(this, new BaseObserver());
        mCodeViewModel.getCodeResult().observe(this, codeEvent -> {
            // Type 2 means the code was sent: the dialog closes, the get-code text is disabled,
            // and any earlier timer is replaced by a new 60-second one ticking every second. Any
            // other type refreshes the dialog's image for another try.
            if (codeEvent.type == 2) {
                if (mImageAuthCodeDialog != null) {
                    mImageAuthCodeDialog.dismiss();
                }
                mCodeInput.setRightTextEnabled(false);
                //倒计时
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new SendCodeTimer(COUNTDOWN_MILLIS, 1000);
                mCountDownTimer.start();
            } else {
                if (mImageAuthCodeDialog != null) {
                    mImageAuthCodeDialog.refreshCode();
                }
            }
        });
        // Type 2 delivers an ImageAuthCode, and every other type clears the dialog's image with
        // null.
        mCodeViewModel.getImageCodeResult().observe(this, (imageCodeLoadEvent) -> {
            if (imageCodeLoadEvent.type == 2) {
                ImageAuthCode imageAuthCode = (ImageAuthCode) imageCodeLoadEvent.data;
                mImageAuthCodeDialog.setAuthCode(imageAuthCode);
            } else {
                mImageAuthCodeDialog.setAuthCode(null);
            }
        });
        setLeftIconRes(R.drawable.base_icon_back_delete);
        setTitleBarLineVisible(false);
        return super.checkInitBundle(bundle);
    }

    @Override
    protected RegisterViewModel createViewModel() {
        RegisterViewModel viewModel =  new ViewModelProvider(this).get(RegisterViewModel.class);
        mCodeViewModel = new ViewModelProvider(this).get(CodeViewModel.class);
        return viewModel;
    }

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private CountDownTimer mCountDownTimer;
    /**
     * 60 × 1000 = 60000 ms, shown in whole seconds by onTick.
     */
    public static final long COUNTDOWN_MILLIS = 60 * 1000;//60s
    @Override
    public void onSend(String authCode, String code) {
        mCodeViewModel.requestCode(CodeViewModel.createParams()
                .setImageCode(authCode)
                .setImageKey(code)
                .setCodeType("1")
                .setSendType("0")
                .setAccount(mPhone)
        );
    }

    /**
     * Inner class so it can reach the activity's views and mIsStartSend.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the get-code text, enabled only if the phone field still holds non-blank
            // text.
            mIsStartSend = false;
            mCodeInput.setRightText(getString(R.string.comm_get_code), !TextUtils.isEmpty(mPhoneInput.getText().toString().trim()));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mIsStartSend = true;
            // Integer division truncates, so 59500 ms shows 59; the resend text stays disabled
            // while the countdown ticks.
            String resendMsg = String.format(getString(
                    R.string.comm_reset_code), millisUntilFinished / 1000);
            mCodeInput.setRightText(resendMsg, false);
        }
    }

}

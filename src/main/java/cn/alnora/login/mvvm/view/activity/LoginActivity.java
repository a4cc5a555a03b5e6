/*
 * Drives the account login screen. The phone and password fields, plus the image code while that
 * view is visible, decide whether the login button is enabled, and tapping it sends the
 * credentials to LoginViewModel. LoginViewModel results with codes 1502, 1504 or 1506 turn on
 * extra verification. The verification type then arrives as a GetCodeTypeEvent over EventBus,
 * filtered to page 2. It either starts the GeetestManager captcha, whose result is sent with
 * loginWithToken, or reveals the inline image-code view. checkInitBundle observes mCodeViewModel,
 * so it depends on createViewModel having set that field first.
 */
package cn.alnora.login.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.GeetestManager;
import cn.alnora.commonsdk.mvvm.viewmodel.CodeViewModel;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.weight.CommonEditText;
import cn.alnora.commonsdk.weight.CommonImageAuthCodeView;
import cn.alnora.commonsdk.weight.ImageAuthCodeDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.login.R;
import cn.alnora.login.mvvm.viewmodel.LoginViewModel;

import com.xiaojinzi.component.anno.RouterAnno;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the router under path "login"; SplashActivity also opens it directly with
 * skip_mode 1 when no user is logged in.
 */
@RouterAnno(path = "login", desc = "登录")
public class LoginActivity extends BaseActivity<LoginViewModel> implements ImageAuthCodeDialog.SendListener {
    private CommonEditText mPhoneInput;
    private CommonEditText mPwdInput;
    private CommonImageAuthCodeView mImageAuthCodeView;
    private TextView mRegisterTv;
    private Button mLoginBtn;

    /**
     * Latest trimmed field text, kept current by the change listeners and read by
     * updateLoginButtonState; attemptLogin overwrites mPhone and mPwd with the untrimmed text
     * before submitting.
     */
    private String mPhone;
    private String mPwd;
    private String mAuthCode;
    /**
     * Passed unchanged to both login calls; read from the skip_mode extra, default 1.
     */
    private int mSkipMode;
    private boolean mHideBack;
    /**
     * Set by the is_finish_app extra; when true, back exits the whole app through ActivityTracker
     * instead of closing only this screen.
     */
    private boolean mIsFinishApp;
    private View mRootView;
    private CodeViewModel mCodeViewModel;

    // 验证方式：1 图片验证码，2 极验
    int gt3Type = 0;
    /**
     * Raw captcha dialog result saved by onDialogResult, which onSuccess parses for the three
     * geetest_ fields.
     */
    String mGeetestStr;
    /**
     * Last event that carried gt3; startCaptcha reads its challenge and gt values.
     */
    GetCodeTypeEvent mCodeEvent;

    /**
     * Opts in to EventBus delivery, which onGetCodeTypeEvent needs.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setTitleBarFlags(false, false);
        // Reads skip_mode, is_hide_back and is_finish_app; onNewIntent repeats this for later
        // intents.
        parseIntent(getIntent());
        viewModel.getResultLiveData().observe(this, loadEvent -> {
            int state = loadEvent.code;
            String msg = (String) loadEvent.data;
            // Only these three codes trigger verification; any other code just shows its message.
            // 1502 and 1504 show an error toast and reveal the image-code view, while 1506 asks
            // for the verification type, whose answer comes back through onGetCodeTypeEvent.
            if (state == 1506
                    || state == 1502
                    || state == 1504) {

                if (state != 1506) {
                    showToast(UiUtils.getStringById(R.string.comm_image_auth_code_check_error));
                    mImageAuthCodeView.setVisibility(View.VISIBLE);
                } else {
                    showProgressDialog();
                    //获取验证码
                    viewModel.getCodeType();
                }
            } else {
                showToast(msg);
            }
            // Whatever the result code, a visible image-code view gets a new image after every
            // login result.
            if (mImageAuthCodeView.getVisibility() == View.VISIBLE) {
                mImageAuthCodeView.refresh();
            }
        });
        // Only view events of type 4 are handled, shown as a toast with their String data.
        mCodeViewModel.getViewEvents().observe(this, viewEvent -> {
            if (viewEvent.type == 4) {
                showToast((String) viewEvent.data);
            }
        });
        // Type 2 carries a loaded ImageAuthCode, type 1 clears the view with null, and any other
        // type is ignored.
        mCodeViewModel.getImageCodeResult().observe(this, (imageCodeLoadEvent) -> {
            if (imageCodeLoadEvent.type == 2) {
                ImageAuthCode imageAuthCode = (ImageAuthCode) imageCodeLoadEvent.data;
                mImageAuthCodeView.setImageAuthCode(imageAuthCode);
            } else if (imageCodeLoadEvent.type == 1) {
                mImageAuthCodeView.setImageAuthCode(null);
            }
        });
        return true;
    }

    @Override
    protected View createContentView2() {
        mRootView = LayoutInflater.from(this).inflate(R.layout.lgn_activity_login, null, false);
        initViews(mRootView);
        return mRootView;
    }

    /**
     * 初始化按钮的状态
     */
    private void updateLoginButtonState() {
        // state is true when a required field is empty, and the auth code only counts while the
        // image-code view is visible. For example, with phone and password filled but no code, the
        // button is disabled only while that view is shown.
        boolean state;
        if (mImageAuthCodeView.getVisibility() == View.VISIBLE) {
            state = TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPwd) || TextUtils.isEmpty(mAuthCode);
        } else {
            state = TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPwd);
        }
        mLoginBtn.setEnabled(!state);
    }

    private void attemptLogin() {
        // Repeated taps that ClickUtils reports as too fast for this id are dropped.
        if (ClickUtils.isFastClick(R.id.bt_login)) {
            return;
        }
        mPhone = mPhoneInput.getText().toString();
        mPwd = mPwdInput.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            showToast(UiUtils.getStringById(R.string.lgn_login_phone_empty_tip));
            return;
        }
        if (TextUtils.isEmpty(mPwd)) {
            showToast(UiUtils.getStringById(R.string.lgn_login_password_empty_tip));
            return;
        }
        // Once an event has set gt3Type to 2, every tap fetches a new verification type instead of
        // logging in directly, and the login itself happens in startCaptcha's onSuccess.
        if (gt3Type == 2) {
            showProgressDialog();
            //获取验证码
            viewModel.getCodeType();
        } else {
            // The last argument reports whether the image-code view is showing, alongside its text
            // and encoded key.
            viewModel.loginWithAccount(mPhone, mPwd, mImageAuthCodeView.getText(),
                    mImageAuthCodeView.getEncodeCaptha(), mSkipMode,
                    mImageAuthCodeView.getVisibility() == View.VISIBLE);
        }
    }

    private void initViews(View view) {
        // With is_hide_back set, the title bar's back icon is removed.
        if (mHideBack) {
            setLeftIcon((Drawable) null);
        }
        mPhoneInput = view.findViewById(R.id.cet_login_phone);
        mPwdInput = view.findViewById(R.id.cet_login_password);
        mImageAuthCodeView = view.findViewById(R.id.iac_auth_code);
        mRegisterTv = view.findViewById(R.id.tv_go_register);
        mLoginBtn = view.findViewById(R.id.bt_login);
        // Called once up front so the button starts disabled while fields are null; each listener
        // below calls it again after storing its trimmed text.
        updateLoginButtonState();
        mLoginBtn.setOnClickListener(v -> attemptLogin());
        mPhoneInput.setOnEditTextChangListener(s -> {
            mPhone = s.trim();
            updateLoginButtonState();
        });
        mPwdInput.setOnEditTextChangListener(s -> {
            mPwd = s.trim();
            updateLoginButtonState();
        });
        mRegisterTv.setOnClickListener(v -> {
            DensityUtils.startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        });
        // The password field's right text opens the forgot-password screen with the current phone;
        // request code 1001 lets onActivityResult refill the phone with the account it returns.
        mPwdInput.setOnRightTextClickListener(v -> {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.putExtra("extra_data_1", mPhoneInput.getText().toString().trim());
            startActivityForResult(intent, 1001);
        });
        mImageAuthCodeView.setOnEditTextChangListener(s -> {
            mAuthCode = s.trim();
            updateLoginButtonState();
        });
        mImageAuthCodeView.setOnSendClickListener(this);
        String noAccountTip = getString(R.string.lgn_login_no_account_tip);
        SpannableString spannableString = new SpannableString(noAccountTip);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.lgn_register_text_color);
        // Styles from character index 5 to the end of the tip, so the tip string needs at least 5
        // characters or setSpan throws.
        spannableString.setSpan(textAppearanceSpan, 5, noAccountTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRegisterTv.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Pre-fills the phone with the name stored under save_user_name, or an empty string if
        // none is stored.
        String phoneStr = PreferenceUtils.getStringOrEmpty("save_user_name");
        mPhoneInput.setText(phoneStr);
    }

    @Override
    protected LoginViewModel createViewModel() {
        // Both view models are scoped to this activity, and mCodeViewModel is assigned here
        // because checkInitBundle observes it.
        LoginViewModel viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        mCodeViewModel = new ViewModelProvider(this).get(CodeViewModel.class);
        return viewModel;
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Defaults: skip_mode 1, back icon shown, and back does not exit the app.
        mSkipMode = intent.getIntExtra("skip_mode", 1);
        mHideBack = intent.getBooleanExtra("is_hide_back", false);
        mIsFinishApp = intent.getBooleanExtra("is_finish_app", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes only the stored extras for a reused instance; the views already built are left
        // as they are.
        parseIntent(intent);
    }

    @Override
    public void onRefresh() {
        // Asks CodeViewModel for a new image, which arrives through getImageCodeResult.
        mCodeViewModel.requestImageCode();
    }

    @Override
    public void onSend(String phone, String captha) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return carrying a non-empty account replaces the phone text.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            String userName = data.getStringExtra("extra_data_1");
            if (!TextUtils.isEmpty(userName)) {
                mPhoneInput.setText(userName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsFinishApp) {
            ActivityTracker.getInstance().exitApp();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeTypeEvent(GetCodeTypeEvent event) {
        // Login and registration both receive this event; page 2 marks requests from this screen,
        // and all others are ignored.
        if (event.page != 2) {
            return;
        }
        dismissLoadingDialog();
        // gt3 events start the captcha. Otherwise image verification is used: gt3Type becomes 1,
        // and the inline view is revealed and refreshed.
        if (event.gt3) {
            gt3Type = 2;
            mCodeEvent = event;
            startCaptcha();
        } else {
            gt3Type = 1;
            mImageAuthCodeView.setVisibility(View.VISIBLE);
            mImageAuthCodeView.refresh();
        }
    }

    /**
     * onDialogResult stores the raw result, and onSuccess parses that stored string and logs in
     * with its three geetest_ values. A JSON error is only printed, so no login call is made in
     * that case.
     */
    void startCaptcha() {
        GeetestManager.getInstance().startCaptcha(this, mCodeEvent.challenge, mCodeEvent.gt,
                new GeetestManager.GeetestListener() {
                    @Override
                    public void onDialogResult(String result) {
                        super.onDialogResult(result);
                        mGeetestStr = result;
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(mGeetestStr);
                            viewModel.loginWithToken(mPhone, mPwd, jsonObject.getString("geetest_challenge"),
                                    jsonObject.getString("geetest_seccode"),
                                    jsonObject.getString("geetest_validate"), mSkipMode
                            );

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}

/*
 * Sends SMS or email verification codes and fetches image captchas through the SSO service,
 * reporting each outcome on its own LiveData. Callers build a Params with createParams and fill in
 * the account, purpose and send type. They add either the image captcha answer or the Geetest
 * fields, then pass the Params to requestCode. CodeRepository picks the endpoint from codeType and
 * the account format, and Params.toBody turns the fields into the JSON body. BaseObserver
 * callbacks post the LoadEvent and toggle the loading state of the base view model.
 */
package cn.alnora.commonsdk.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.RegexUtils;

import io.reactivex.Observable;

import okhttp3.RequestBody;

/**
 * 图片验证码和短信/邮箱验证码。发送验证码前须通过图片验证码或极验，结果由服务器校验。
 * 结果以 LoadEvent 通知：type 2 成功（data 为服务器的提示或 ImageAuthCode），type 1 失败（data 为错误信息）。
 */
public class CodeViewModel extends BaseViewModel<CodeViewModel.CodeRepository> {
    /**
     * codeType：1 注册，2 验证已有账号（找回密码、注销），3 绑定新手机号或邮箱
     */
    public static final String CODE_TYPE_VERIFY_ACCOUNT = "2";

    /**
     * Receives one LoadEvent per requestCode call: the server tip on success, or the error code
     * and message on failure.
     */
    private final MutableLiveData<LoadEvent> codeResult = new MutableLiveData<>();
    /**
     * Receives one LoadEvent per requestImageCode call: the new ImageAuthCode, or the error.
     */
    private final MutableLiveData<LoadEvent> imageCodeResult = new MutableLiveData<>();

    public CodeViewModel(@NonNull Application application) {
        super(application);
        // The repository must be set here because requestCode and requestImageCode both go through
        // model.
        model = new CodeRepository(application);
    }

    public static Params createParams() {
        return new Params();
    }

    public MutableLiveData<LoadEvent> getCodeResult() {
        return codeResult;
    }

    public MutableLiveData<LoadEvent> getImageCodeResult() {
        return imageCodeResult;
    }

    /**
     * 发送验证码到 params 的账号（手机号发短信，邮箱发邮件）。
     */
    public void requestCode(Params params) {
        // Loading is shown before subscribing and cleared by showEmpty in both outcomes.
        showLoading();
        model.sendCode(params)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String tip, int requestId) {
                        showEmpty();
                        // A null tip shows no toast, but the event is still posted, with null
                        // data.
                        if (tip != null) {
                            showMessage(tip);
                        }
                        codeResult.setValue(new LoadEvent<>(LoadEvent.TYPE_DATA, tip));
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        // The base handling runs first, then loading is cleared and the error
                        // toasted before observers hear of it.
                        super.onError(errMsg, code, requestId);
                        showEmpty();
                        showMessage(errMsg);
                        codeResult.setValue(new LoadEvent<>(LoadEvent.TYPE_ERROR, code, errMsg));
                    }
                });
    }

    /**
     * 获取一张新的图片验证码。
     */
    public void requestImageCode() {
        // No loading indicator is shown here, and success shows no message; only the event reports
        // it.
        model.getImageCode()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<ImageAuthCode>(disposables) {
                    @Override
                    protected void onSuccess(ImageAuthCode imageAuthCode, int requestId) {
                        imageCodeResult.setValue(new LoadEvent<>(LoadEvent.TYPE_DATA, imageAuthCode));
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        super.onError(errMsg, code, requestId);
                        showMessage(errMsg);
                        imageCodeResult.setValue(new LoadEvent<>(LoadEvent.TYPE_ERROR, code, errMsg));
                    }
                });
    }

    /**
     * 发送验证码的参数：账号、用途、发送方式，以及图片验证码或极验结果之一。
     */
    public static final class Params {
        /**
         * Every field starts null and stays null unless its setter is called; each setter returns
         * this so calls chain.
         */
        private String account;
        private String codeType;
        private String sendType;
        /**
         * imageCode and imageKey together answer an image captcha; challenge, seccode and validate
         * carry a Geetest result instead.
         */
        private String imageCode;
        private String imageKey;
        private String challenge;
        private String seccode;
        private String validate;

        public Params setAccount(String account) {
            this.account = account;
            return this;
        }

        public Params setCodeType(String codeType) {
            this.codeType = codeType;
            return this;
        }

        public Params setSendType(String sendType) {
            this.sendType = sendType;
            return this;
        }

        /** 用户输入的图片验证码 */
        public Params setImageCode(String imageCode) {
            this.imageCode = imageCode;
            return this;
        }

        /** 图片验证码的 encodeCaptha */
        public Params setImageKey(String imageKey) {
            this.imageKey = imageKey;
            return this;
        }

        public Params setChallenge(String challenge) {
            this.challenge = challenge;
            return this;
        }

        public Params setSeccode(String seccode) {
            this.seccode = seccode;
            return this;
        }

        public Params setValidate(String validate) {
            this.validate = validate;
            return this;
        }

        /**
         * Every field is passed to the builder whether or not it was set, with imageCode sent as
         * captchaCode and imageKey as encodeCaptha.
         */
        RequestBody toBody() {
            return JsonRequestBody.builder()
                    .add("account", account)
                    .add("codeType", codeType)
                    .add("sendType", sendType)
                    .add("captchaCode", imageCode)
                    .add("encodeCaptha", imageKey)
                    .add("challenge", challenge)
                    .add("seccode", seccode)
                    .add("validate", validate)
                    .build();
        }
    }

    /**
     * SSO 的验证码接口：验证已有账号的验证码走找回密码的手机/邮箱接口，其余走发送验证码接口。
     */
    public static class CodeRepository extends BaseModel {
        private static final String SEND_CODE_URL = "https://sso.learnapp.example/sso/4.0/sso/send_code";

        public CodeRepository(Application application) {
            super(application);
        }

        Observable<String> sendCode(Params params) {
            CommonApiService service = repositoryManager.obtainRetrofitService(CommonApiService.class);
            if (CODE_TYPE_VERIFY_ACCOUNT.equals(params.codeType)) {
                return RegexUtils.isEmail(params.account)
                        ? service.updatePasswordEmailCode(params.toBody())
                        : service.updatePasswordPhoneCode(params.toBody());
            }
            // Codes "1", "3", any other value and null all post the same body to the send code
            // address.
            return service.postString(SEND_CODE_URL, params.toBody());
        }

        Observable<ImageAuthCode> getImageCode() {
            // The request carries a JSON body built with no fields.
            return repositoryManager.obtainRetrofitService(CommonApiService.class)
                    .getImageCaptcha(JsonRequestBody.builder().build());
        }
    }
}

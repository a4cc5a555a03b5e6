/*
 * Changes SSO account data: the signed-in user's password, bound phone and bound email, plus
 * password resets with a code sent to a phone or email. Each public action builds a JSON body,
 * mostly carrying the service ticket from UserSession, and hands the request to submit. submit
 * toggles loading, toasts the outcome and posts a LoadEvent to the LiveData the caller chose.
 * requestVerifyCode differs: it asks AuthCodeRepository which verification to use and answers on
 * EventBus2. SsoInfoRepository only maps each body to its CommonApiService call.
 */
package cn.alnora.commonsdk.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.api.AuthCodeRepository;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.GetCodeTypeResult;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.net.RxSchedulers;

import io.reactivex.Observable;

import okhttp3.RequestBody;

/**
 * SSO 账号信息修改：登录后修改密码、绑定手机号或邮箱，以及凭验证码找回密码。
 * 结果以 LoadEvent 通知：type 2 成功（绑定时 data 为新的手机号或邮箱），type 1 失败（data 为错误信息）。
 */
public class SSOInfoUpdateViewModel extends BaseViewModel<SSOInfoUpdateViewModel.SsoInfoRepository> {
    /**
     * Used only by requestVerifyCode, to learn whether Geetest or an image captcha must come
     * before sending a code.
     */
    private final AuthCodeRepository codeTypeRepository;
    /**
     * Each LiveData here serves one action, so observers of one screen do not see results of
     * another; a passwordResult success carries null data.
     */
    private final MutableLiveData<LoadEvent> passwordResult = new MutableLiveData<>();
    private final MutableLiveData<LoadEvent> bindPhoneResult = new MutableLiveData<>();
    private final MutableLiveData<LoadEvent> bindEmailResult = new MutableLiveData<>();
    /**
     * phoneUpdateResult and emailUpdateResult receive the password resets, split by the channel
     * the code went to.
     */
    private final MutableLiveData<LoadEvent> phoneUpdateResult = new MutableLiveData<>();
    private final MutableLiveData<LoadEvent> emailUpdateResult = new MutableLiveData<>();

    public SSOInfoUpdateViewModel(@NonNull Application application) {
        super(application);
        model = new SsoInfoRepository(application);
        codeTypeRepository = new AuthCodeRepository(application);
    }

    public MutableLiveData<LoadEvent> getPasswordResult() {
        return passwordResult;
    }

    public MutableLiveData<LoadEvent> getBindPhoneResult() {
        return bindPhoneResult;
    }

    public MutableLiveData<LoadEvent> getBindEmailResult() {
        return bindEmailResult;
    }

    public MutableLiveData<LoadEvent> getPhoneUpdateResult() {
        return phoneUpdateResult;
    }

    public MutableLiveData<LoadEvent> getEmailUpdateResult() {
        return emailUpdateResult;
    }

    /**
     * 登录后用旧密码修改密码。
     */
    public void updatePassword(String oldPassword, String newPassword, String confirmPassword) {
        // The two new passwords are not compared here; both are sent as given, with the ticket for
        // the signed-in session.
        submit(model.updatePassword(JsonRequestBody.builder()
                .add("ticket", UserSession.getServiceTicket())
                .add("oldPassword", oldPassword)
                .add("password", newPassword)
                .add("confirmPassword", confirmPassword)
                .build()), passwordResult, null);
    }

    /**
     * 凭验证码绑定手机号，需当前密码。
     */
    public void bindPhone(String phone, String code, String password) {
        // The submitted phone is echoed as success data, so observers can show the new binding
        // without another request.
        submit(model.updateMobile(JsonRequestBody.builder()
                .add("ticket", UserSession.getServiceTicket())
                .add("mobile", phone)
                .add("code", code)
                .add("password", password)
                .build()), bindPhoneResult, phone);
    }

    /**
     * 凭验证码绑定邮箱，需当前密码。
     */
    public void bindEmail(String email, String code, String password) {
        submit(model.updateEmail(JsonRequestBody.builder()
                .add("ticket", UserSession.getServiceTicket())
                .add("email", email)
                .add("code", code)
                .add("password", password)
                .build()), bindEmailResult, email);
    }

    /**
     * 凭手机验证码重设密码。
     */
    public void resetByPhone(String phone, String code, String password) {
        // Recovery uses the same updatePassword endpoint as the signed-in change but sends
        // account, code and password with no ticket.
        submit(resetPassword(phone, code, password), phoneUpdateResult, phone);
    }

    /**
     * 凭邮箱验证码重设密码。
     */
    public void resetByEmail(String email, String code, String password) {
        submit(resetPassword(email, code, password), emailUpdateResult, email);
    }

    /**
     * 查询发送验证码前的验证方式，结果以找回密码页的 GetCodeTypeEvent 发出：成功为极验，失败为图片验证码。
     */
    public void requestVerifyCode() {
        // No loading indicator is shown, and the event always names the forget-password page,
        // whichever screen called.
        codeTypeRepository.fetchCodeTypes()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<GetCodeTypeResult>(disposables) {
                    @Override
                    protected void onSuccess(GetCodeTypeResult result, int requestId) {
                        // Success sends true with the challenge, gt and new_captcha from the
                        // server, for the page to start Geetest.
                        EventBus2.getInstance().post(new GetCodeTypeEvent(GetCodeTypeEvent.PAGE_FORGET_PWD,
                                true, result.challenge, result.gt, result.new_captcha));
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        // Unlike the other handlers, this skips super.onError and shows no
                        // message; any failure falls back to the image captcha.
                        EventBus2.getInstance().post(new GetCodeTypeEvent(GetCodeTypeEvent.PAGE_FORGET_PWD));
                    }
                });
    }

    private Observable<String> resetPassword(String account, String code, String password) {
        return model.updatePassword(JsonRequestBody.builder()
                .add("account", account)
                .add("code", code)
                .add("password", password)
                .build());
    }

    /**
     * 提交并把结果发到 result：成功时 data 为 value，toast 服务器的提示；失败时 toast 错误信息。
     */
    private void submit(Observable<String> request, MutableLiveData<LoadEvent> result, String value) {
        // Loading is shown before subscribing and cleared in both outcomes.
        showLoading();
        request.compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String tip, int requestId) {
                        showEmpty();
                        if (tip != null) {
                            showMessage(tip);
                        }
                        // The data is value, not the server reply, so the tip reaches the user
                        // only through the toast above.
                        result.setValue(new LoadEvent<>(LoadEvent.TYPE_DATA, value));
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        super.onError(errMsg, code, requestId);
                        showEmpty();
                        showMessage(errMsg);
                        // Failures post the server code and message; value is not included.
                        result.setValue(new LoadEvent<>(LoadEvent.TYPE_ERROR, code, errMsg));
                    }
                });
    }

    /**
     * sso.learnapp.example 上的密码、手机号、邮箱修改接口
     */
    public static class SsoInfoRepository extends BaseModel {
        /**
         * Each method is a direct pass-through, so the body shape and ticket handling stay in the
         * view model.
         */
        public SsoInfoRepository(Application application) {
            super(application);
        }

        Observable<String> updatePassword(RequestBody body) {
            return repositoryManager.obtainRetrofitService(CommonApiService.class).updatePassword(body);
        }

        Observable<String> updateMobile(RequestBody body) {
            return repositoryManager.obtainRetrofitService(CommonApiService.class).updateMobile(body);
        }

        Observable<String> updateEmail(RequestBody body) {
            return repositoryManager.obtainRetrofitService(CommonApiService.class).updateEmail(body);
        }
    }
}

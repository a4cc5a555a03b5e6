/*
 * Logs a user in, either with account, password and captcha values or with a token and slider
 * values. Both entry points feed subscribeLogin, which shows loading, stores the returned tickets,
 * fetches the user and then branches. A null user clears the tickets. A user without a school id
 * is sent to ChooseRoleActivity. Any other user is saved, and then either finishes at once on
 * channel 0 or posts LoginEvent and routes to the main screen. Failures clear the tickets and are
 * published through resultLiveData. getCodeType fetches captcha parameters and posts them as a
 * GetCodeTypeEvent.
 */
package cn.alnora.login.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.AuthCodeRepository;
import cn.alnora.commonsdk.entity.GetCodeTypeResult;
import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.entity.event.LoginEvent;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.room.database.InitDadaBaseService;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ServiceStarter;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.login.R;
import cn.alnora.login.d.a.AccountRepository;
import cn.alnora.login.mvvm.view.activity.ChooseRoleActivity;

import com.xiaojinzi.component.impl.Router;

import io.reactivex.Observable;

public class LoginViewModel extends BaseViewModel<AccountRepository> {
    private static final String LOG_TAG = "LoginViewModel";

    /**
     * Used only by getCodeType.
     */
    private AuthCodeRepository captchaRepository;
    /**
     * Receives a value only when login fails; LiveData.setValue must be called on the main thread,
     * so the onError that sets it relies on being delivered there.
     */
    private MutableLiveData<LoadEvent> resultLiveData = new MutableLiveData<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
        model = new AccountRepository(application);
        captchaRepository = new AuthCodeRepository(application);
    }

    /**
     * Nothing is returned; success posts the challenge, gt and new_captcha values under type 2,
     * and failure posts an event carrying only type 2. RegisterViewModel posts the same event with
     * type 1.
     */
    public void getCodeType() {
        captchaRepository.fetchCodeTypes()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<GetCodeTypeResult>() {
                    @Override
                    protected void onSuccess(GetCodeTypeResult model, int requestId) {
                        GetCodeTypeEvent event = new GetCodeTypeEvent(2,
                                true, model.challenge, model.gt, model.new_captcha);

                        EventBus2.getInstance().post(event);
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        EventBus2.getInstance().post(new GetCodeTypeEvent(2));
                    }
                });
    }

    public MutableLiveData<LoadEvent> getResultLiveData() {
        return resultLiveData;
    }

    public void loginWithAccount(String account, String password, String challenge, String validate,
                                 int loginChannel, boolean isNeedVerifyCode) {
        // The captcha pair is required only when isNeedVerifyCode is true. For example,
        // isNeedVerifyCode true with validate "" shows the code error and sends nothing, while
        // false passes empty values through unchecked.
        if (isNeedVerifyCode && (TextUtils.isEmpty(challenge) || TextUtils.isEmpty(validate))) {
            showMessage(UiUtils.getStringById(R.string.comm_error_code));
            return;
        }

        subscribeLogin(model.loginWithCaptcha(account, password, challenge, validate), account, loginChannel);
    }

    public void loginWithToken(String account, String token, String secode, String validate, String challenge,
                               int channel) {
        // No local validation here; the arguments go straight to the repository.
        subscribeLogin(model.loginWithSlider(account, token, secode, validate, challenge), account, channel);
    }

    private void subscribeLogin(Observable<TicketInfo> loginTicketsObservable, String account, int channel) {
        showLoading();
        // Tickets are stored before getUserInfo is subscribed, so they are already in UserSession
        // when that request runs.
        loginTicketsObservable.flatMap((ticketInfo) -> {
            UserSession.saveTickets(ticketInfo);

            return model.getUserInfo();
        })
        .compose(RxSchedulers.ioToMain())
        .subscribe(new BaseObserver<UserInfo>(disposables) {
            @Override
            protected void onSuccess(UserInfo userInfo, int requestId) {
                LogUtils.log(LOG_TAG, "  login success ");
                showEmpty();

                // A login that returns no user counts as a failure: the stored tickets are removed
                // and analytics records a null user id.
                if (userInfo == null) {
                    UserSession.clearTickets();
                    showMessage(UiUtils.getStringById(R.string.lgn_login_error_tip));

                    AnalyticsTracker.trackUserLogin(null, account,
                            "false", UiUtils.getStringById(R.string.lgn_login_error_tip));
                    return;
                }

                AnalyticsTracker.getInstance().setUserInfo(userInfo);
                AnalyticsTracker.trackUserLogin(userInfo.id, account, "true", null);

                // In this branch the user info is not saved and the database service is not
                // started; only a non-empty user token is kept before ChooseRoleActivity is opened
                // through handleIntent.
                if (TextUtils.isEmpty(userInfo.schId)) { //没有学校ID
                    String userToken = userInfo.userToken;
                    if (userToken != null && !TextUtils.isEmpty(userToken)) {
                        UserSession.userToken = userInfo.userToken;
                    }
                    Intent intent = new Intent(UiUtils.getAppContext(), ChooseRoleActivity.class);
                    handleIntent(intent);
                } else {

                    ServiceStarter.startService(UiUtils.getAppContext(),
                            new Intent(UiUtils.getAppContext(), InitDadaBaseService.class));

                    // Stores the account as typed, not userInfo.username.
                    PreferenceUtils.putString("save_user_name", account);
                    UserSession.saveUserInfo(userInfo);
                    showMessage(UiUtils.getStringById(R.string.lgn_login_success_tip));

                    // Channel 0 only ends the refresh state and opens nothing; any other channel
                    // posts LoginEvent and routes to the main screen, calling onRefreshFinished
                    // once that screen has started.
                    if (channel == 0) {
                        onRefreshFinished();
                    } else {
                        ServiceStarter.startService(UiUtils.getAppContext(),
                                new Intent(UiUtils.getAppContext(), InitDadaBaseService.class));

                        Context context = ActivityTracker.getInstance().getCurrentActivity();
                        EventBus2.getInstance().post(new LoginEvent());
                        Router.with(context == null ? UiUtils.getAppContext(): context)
                                .host("app").path("main")
                                .afterStartAction(() -> onRefreshFinished())
                                .forward();
                    }
                }
            }

            @Override
            protected void onError(String errMsg, int code, int requestId) {
                super.onError(errMsg, code, requestId);
                LogUtils.log(LOG_TAG, "  login failed code : " + code);
                showEmpty();
                // Clears tickets that a successful first request may have stored before the user
                // info request failed.
                UserSession.clearTickets();

                // LoadEvent(1, code, errMsg) is how the view learns of the failure; unlike the
                // null-user case, no toast is shown here.
                resultLiveData.setValue(new LoadEvent(1, code, errMsg));
                AnalyticsTracker.trackUserLogin(null, account, "false", errMsg);
            }
        });
    }
}

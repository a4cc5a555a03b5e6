/*
 * Registers a new account by phone number, verification ticket, nickname and password, then signs
 * the user in. register checks its inputs in order and stops at the first failure. It then calls
 * the register repository, stores the returned tickets and fetches the user through an
 * AccountRepository. A null user clears the tickets. A user without a school id goes to
 * ChooseRoleActivity through handleIntentEvent. Any other user is saved and routed to the main
 * screen. getCodeType mirrors the login one but posts its captcha event under type 1.
 */
package cn.alnora.login.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.AuthCodeRepository;
import cn.alnora.commonsdk.entity.GetCodeTypeResult;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.room.database.InitDadaBaseService;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.commonsdk.utils.ServiceStarter;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.login.R;
import cn.alnora.login.d.a.AccountRepository;
import cn.alnora.login.d.a.RegisterRepository;
import cn.alnora.login.mvvm.view.activity.ChooseRoleActivity;

import com.xiaojinzi.component.impl.Router;

public class RegisterViewModel extends BaseViewModel<RegisterRepository> {
    private static final String LOG_TAG = "RegisterViewModel";


    /**
     * Used only to fetch the user info once registration has returned tickets.
     */
    private AccountRepository loginRepository;
    private AuthCodeRepository captchaRepository;

    public RegisterViewModel(@NonNull Application application) {
        super(application);
        model = new RegisterRepository(application);
        loginRepository = new AccountRepository(application);
        captchaRepository = new AuthCodeRepository(application);
    }

    /**
     * Validation order is agreement, phone, ticket, nickname, password. For example, checked false
     * with every field empty shows only the agreement message.
     */
    public void register(boolean checked, String cellphone, String ticket, String nickname, String password) {
        if (!checked) {
            showMessage(UiUtils.getStringById(R.string.lgn_register_please_agree_law));
            return;
        }

        // The emptiness test runs first, so the regex check never sees an empty or null phone.
        if (TextUtils.isEmpty(cellphone) || !RegexUtils.isMobile(cellphone)) {
            showMessage(UiUtils.getStringById(R.string.comm_error_username));
            return;
        }

        // The ticket is only checked for being non-empty; its format is left to the server.
        if (TextUtils.isEmpty(ticket)) {
            showMessage(UiUtils.getStringById(R.string.comm_error_code));
            return;
        }

        if (TextUtils.isEmpty(nickname) || !RegexUtils.isValidNickname(nickname)) {
            showMessage(UiUtils.getStringById(R.string.comm_error_nike_name));
            return;
        }

        if (TextUtils.isEmpty(password) || !RegexUtils.isValidPassword(password)) {
            showMessage(UiUtils.getStringById(R.string.comm_error_password));
            return;
        }

        // Every callback below calls showEmpty, ending this loading state.
        showLoading();
        model.register(cellphone, ticket, nickname, password)
                .flatMap((ticketInfo) -> {
                    UserSession.saveTickets(ticketInfo);
                    return loginRepository.getUserInfo();
                })
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<UserInfo>(disposables) {
                    @Override
                    protected void onSuccess(UserInfo userInfo, int requestId) {
                        showEmpty();

                        // Unlike the login flow, this branch also calls onRefreshFinished after
                        // clearing tickets and recording the failure.
                        if (userInfo == null) {
                            UserSession.clearTickets();
                            showMessage(UiUtils.getStringById(R.string.lgn_login_error_tip));

                            AnalyticsTracker.trackUserRegist(cellphone,"false", UiUtils.getStringById(R.string.lgn_login_error_tip));
                            onRefreshFinished();
                            return;
                        }

                        //注册成功
                        AnalyticsTracker.getInstance().setUserInfo(userInfo);
                        AnalyticsTracker.trackUserRegist(cellphone,"true", null);

                        ServiceStarter.startService(UiUtils.getAppContext(),
                                new Intent(UiUtils.getAppContext(), InitDadaBaseService.class));

                        // In this branch the user info is not saved; only a non-empty user token
                        // is kept before ChooseRoleActivity is requested with
                        // handleIntentEvent(intent, true).
                        if (TextUtils.isEmpty(userInfo.schId)) {
                            String userToken = userInfo.userToken;
                            if (userToken != null && !TextUtils.isEmpty(userToken)) {
                                UserSession.userToken = userInfo.userToken;
                            }
                            Intent intent = new Intent(UiUtils.getAppContext(), ChooseRoleActivity.class);
                            handleIntentEvent(intent, true);
                        } else {
                            ServiceStarter.startService(UiUtils.getAppContext(),
                                    new Intent(UiUtils.getAppContext(), InitDadaBaseService.class));
                            showMessage(UiUtils.getStringById(R.string.lgn_login_success_tip));

                            // The phone number is stored as the saved user name.
                            PreferenceUtils.putString("save_user_name", cellphone);
                            UserSession.saveUserInfo(userInfo);


                            Context context = ActivityTracker.getInstance().getCurrentActivity();

                            // Routes from the current activity if one is tracked, otherwise from
                            // the application context; onRefreshFinished runs after the main
                            // screen starts.
                            Router.with(context == null ? UiUtils.getAppContext(): context)
                                    .host("app").path("main")
                                    .afterStartAction(() -> onRefreshFinished())
                                    .forward();
                        }
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        showEmpty();
                        showMessage(errMsg);

                        // Removes tickets stored when registration succeeded but the following
                        // user info request failed.
                        UserSession.clearTickets();

                        AnalyticsTracker.trackUserRegist(cellphone,"false", errMsg);
                    }
                });
    }

    public void getCodeType() {
        // Success posts the captcha parameters under type 1, and failure posts an event carrying
        // only type 1.
        captchaRepository.fetchCodeTypes()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<GetCodeTypeResult>() {
                    @Override
                    protected void onSuccess(GetCodeTypeResult model, int requestId) {
                        GetCodeTypeEvent event = new GetCodeTypeEvent(1,
                                true, model.challenge, model.gt, model.new_captcha);

                        EventBus2.getInstance().post(event);
                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        EventBus2.getInstance().post(new GetCodeTypeEvent(1));
                    }
                });
    }
}

/*
 * Changes one profile field at a time, chosen by the five type constants. modifyField dispatches
 * each type to its own private change method. Nickname and avatar are checked first, and a failed
 * check is shown as a message and recorded in modifyResult. Successful nickname, avatar and sex
 * changes refresh the UserSession copy and post it on EventBus2. Successful phone and email
 * changes instead clear login info and route to the login screen, closing the other activities.
 * requestCaptcha is separate: it fetches code-type data and posts a GetCodeTypeEvent with the
 * outcome.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.AuthCodeRepository;
import cn.alnora.commonsdk.entity.GetCodeTypeResult;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.GetCodeTypeEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.my.R;
import cn.alnora.my.viewmodel.UserInfoViewModel;

import com.xiaojinzi.component.impl.Router;

public class UserInfoDetailViewModel extends BaseViewModel<UserInfoViewModel> {

    /**
     * The shown code only sets this when a nickname or avatar check fails, with a LoadEvent
     * carrying 1 and the field type.
     */
    private MutableLiveData<LoadEvent> modifyResult = new MutableLiveData<>();

    /**
     * These type codes are shared by modifyField, updateUserInfoCache and logoutAfterChange;
     * modifyField does nothing for any other value.
     */
    public static final int NICK_NAME_TYPE = 1;
    public static final int SEX_TYPE = 2;
    public static final int PHONE_TYPE = 3;
    public static final int EMAIL_TYPE = 4;
    public static final int AVATAR_TYPE = 5;

    /**
     * Supplies code-type data; only requestCaptcha uses it.
     */
    private AuthCodeRepository codeTypeRepository;

    public UserInfoDetailViewModel(@NonNull Application application) {
        super(application);
        model = new UserInfoViewModel(application);
        codeTypeRepository = new AuthCodeRepository(application);
    }

    /**
     * modifyField applies no check before this request; success ends the loading state and hands
     * over to logoutAfterChange.
     */
    private void changeEmail(final String value) {
        showLoading();
        model.updateEmail(value).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<UserInfo>(disposables) {
                    @Override
                    protected void onSuccess(UserInfo result, int code) {
                        showEmpty();
                        // The session cache is not updated here; login info is cleared and the
                        // user has to sign in again.
                        logoutAfterChange(EMAIL_TYPE);
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        super.onError(errorMsg, errorCode, bizError);
                        showEmpty();
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * Unlike the other change methods, this one shows no loading state, so neither callback calls
     * showEmpty.
     */
    private void changeAvatar(final String value) {
        model.updateImage(value).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<UserInfo>(disposables) {
                    @Override
                    protected void onSuccess(UserInfo result, int code) {
                        showMessage(UiUtils.getStringById(R.string.comm_modify_success));
                        // Prefers the returned UserInfo; when it is null, value is written into
                        // the session copy as the new image.
                        updateUserInfoCache(AVATAR_TYPE, value, result);
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        super.onError(errorMsg, errorCode, bizError);
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * Runs only after modifyField has checked that the nickname is non-empty and passes
     * RegexUtils.isValidNickname.
     */
    private void changeNickName(final String value) {
        showLoading();
        model.updateNickName(value).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<UserInfo>(disposables) {
                    @Override
                    protected void onSuccess(UserInfo result, int code) {
                        showEmpty();
                        showMessage(UiUtils.getStringById(R.string.comm_modify_success));
                        updateUserInfoCache(NICK_NAME_TYPE, value, result);
                        // Runs after the cache is updated, so the saved nickname is already in
                        // place when the screen closes (view event 7 finishes it).
                        onRefreshFinished();
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        super.onError(errorMsg, errorCode, bizError);
                        showEmpty();
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * Follows the same path as changeEmail: no prior check, and on success the user is logged out
     * with the phone message.
     */
    private void changePhone(final String value) {
        showLoading();
        model.updatePhone(value).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<UserInfo>(disposables) {
            @Override
            protected void onSuccess(UserInfo result, int code) {
                showEmpty();
                logoutAfterChange(PHONE_TYPE);
            }

            @Override
            protected void onError(String errorMsg, int errorCode, int bizError) {
                super.onError(errorMsg, errorCode, bizError);
                showEmpty();
                showMessage(errorMsg);
            }
        });
    }

    private void changeSex(final String value) {
        showLoading();
        // value must be a decimal integer string such as "1"; otherwise Integer.valueOf throws
        // NumberFormatException here, after showLoading and before any request is sent.
        model.updateSex(Integer.valueOf(value)).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<UserInfo>(disposables) {
                    @Override
                    protected void onSuccess(UserInfo result, int code) {
                        showEmpty();
                        showMessage(UiUtils.getStringById(R.string.comm_modify_success));
                        updateUserInfoCache(SEX_TYPE, value, result);
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        super.onError(errorMsg, errorCode, bizError);
                        showEmpty();
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * Results are delivered only as GetCodeTypeEvent posts on EventBus2, both built with the value
     * 4; nothing goes through LiveData.
     */
    public void requestCaptcha() {
        codeTypeRepository.fetchCodeTypes().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetCodeTypeResult>() {
            @Override
            protected void onSuccess(GetCodeTypeResult result, int code) {
                // A success event carries challenge, gt and new_captcha from the response, with
                // true as its second argument.
                GetCodeTypeEvent event = new GetCodeTypeEvent(4, true, result.challenge,
                        result.gt, result.new_captcha);
                EventBus2.getDefault().post(event);
            }

            @Override
            protected void onError(String message, int code, int subCode) {
                // A failure event is built from the value 4 alone, without the response fields.
                EventBus2.getDefault().post(new GetCodeTypeEvent(4));
            }
        });
    }

    public MutableLiveData<LoadEvent> getModifyResult() {
        return modifyResult;
    }

    /**
     * Only nickname and avatar are checked here; phone, email and sex values go straight to their
     * requests, and an unknown type is ignored.
     */
    public void modifyField(final int type, final String value) {
        String errorMsg = null;
        if (type == NICK_NAME_TYPE) {
            // An empty nickname gets the not-empty message; only a non-empty one is checked
            // against RegexUtils.isValidNickname.
            if (TextUtils.isEmpty(value)) {
                errorMsg = UiUtils.getStringById(R.string.my_modify_nike_name_not_empty);
            } else if (!RegexUtils.isValidNickname(value)) {
                errorMsg = UiUtils.getStringById(R.string.comm_error_nike_name);
            }
            // errorMsg stays null when both checks pass, and TextUtils.isEmpty treats null as
            // empty, so a valid nickname goes on to changeNickName.
            if (!TextUtils.isEmpty(errorMsg)) {
                showMessage(errorMsg);
                // Reports the failed field type through modifyResult so an observer can react to
                // it as well as to the message.
                modifyResult.setValue(new LoadEvent<>(1, type, null));
            } else {
                changeNickName(value);
            }
        } else if (type == AVATAR_TYPE) {
            if (TextUtils.isEmpty(value)) {
                // Only an empty avatar value is rejected; its content is not checked.
                errorMsg = UiUtils.getStringById(R.string.my_modify_avatar);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                showMessage(errorMsg);
                modifyResult.setValue(new LoadEvent<>(1, type, null));
            } else {
                changeAvatar(value);
            }
        } else if (type == PHONE_TYPE) {
            changePhone(value);
        } else if (type == EMAIL_TYPE) {
            changeEmail(value);
        } else if (type == SEX_TYPE) {
            // Sex values are passed on as strings and parsed later with Integer.valueOf in
            // changeSex.
            changeSex(value);
        }
    }

    /**
     * Any type other than PHONE_TYPE selects the email message, so the choice is correct only for
     * the phone and email callers.
     */
    private void logoutAfterChange(final int type) {
        showMessage(UiUtils.getStringById(type == PHONE_TYPE ?
                R.string.my_modify_phone_success : R.string.my_modify_email_success));
        // Login info is cleared before routing, so the login screen opens with no stored session.
        ViewUtils.clearLoginInfo();
        // Falls back to the application context when no top activity is tracked.
        Context context = ActivityTracker.getInstance().getTopActivity();
        Router.with(context == null ? UiUtils.getAppContext() : context)
                .host("login")
                .path("login")
                .putInt("skip_mode", 1)
                .afterStartAction(() -> ActivityTracker.getInstance().finishOtherActivities())
                .forward();
    }

    /**
     * A UserInfo returned by the server replaces the session copy outright; otherwise the session
     * copy gets the one field named by type and is saved and posted. If the session holds no user,
     * nothing is saved or posted.
     */
    private void updateUserInfoCache(final int type, final String value,
                                     final UserInfo result) {
        if (result != null) {
            UserSession.saveUserInfo(result);
            EventBus2.getDefault().post(result);
        } else {
            UserInfo userInfo = UserSession.getUserInfo();
            if (userInfo == null) {
                return;
            }
            if (type == NICK_NAME_TYPE) {
                userInfo.nickname = value;
            } else if (type == AVATAR_TYPE) {
                userInfo.img = value;
            } else if (type == SEX_TYPE) {
                // Sex is stored as an integer, so value must parse, as it already did in
                // changeSex.
                userInfo.sex = Integer.valueOf(value);
            }
            UserSession.saveUserInfo(userInfo);
            EventBus2.getDefault().post(userInfo);
        }
    }
}

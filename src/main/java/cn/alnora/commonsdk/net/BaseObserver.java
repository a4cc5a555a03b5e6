/*
 * Base RxJava observer for API calls that turns each emitted item into onSuccess(item, tag) and
 * each error into a user-facing message and numeric code. onSubscribe registers the subscription
 * in an optional CompositeDisposable so the owner can dispose it. onError(Throwable) hands the
 * throwable to handleResponseError, which picks a message by exception type and then calls
 * onError(msg, code, tag); the base version of that method shows re-login, upgrade or expiry
 * dialogs for specific codes. Subclasses must implement onSuccess and may override onError or
 * onCustomError; the int tag set in the constructor is passed back unchanged so one subclass can
 * tell requests apart.
 */
package cn.alnora.commonsdk.net;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;

import androidx.annotation.NonNull;

import com.google.gson.JsonParseException;

import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.exception.CustomException;
import cn.alnora.basicres.exception.ServerException;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

import timber.log.Timber;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "e";
    /**
     * Business codes compared with the error code of a ServerException or ChecksumException; the
     * private HTTP codes below (500, 502, 503, 404, 403, 307) are compared only with
     * HttpException.code() in convertStatusCode.
     */
    public static final int STATUS_TOKEN_FAILURE = 11101;//Token无效
    public static final int STATUS_TOKEN_BE_OFFLINE = 11102;//强制下线
    public static final int STATUS_ACCOUNT_UNBIND = 11111;//账号未绑定
    public static final int STATUS_TEACH_MODE_MODIFY = 11112;//教学模式变更
    public static final int STATUS_TUTORIAL_MODE_MODIFY = 11107;//辅导模式变更
    public static final int STATUS_SCHOOL_NOT_OPEN = 11105;//该学校教学平台没有开通
    public static final int STATUS_SCHOOL_DISABLE = 11106;//该学校无效
    public static final int STATUS_ACCESS_PROHIBITED = 11109;//TOKEN被禁止访问
    public static final int STATUS_NETWORK_UNAVAILABLE = 10030;//网络错误
    public static final int STATUS_SERVER_DURING_UPGRADE = 10;//服务器升级
    public static final int STATUS_TUTORIAL_HAVE_DELETED = 53001;//辅导已被删除

    public static final int STATUS_STUDY_CARD_EXPIRE = 6003;//学习卡无效
    public static final int STATUS_STUDY_YEAR_EXPIRE = 6004;//学年无效
    private static final int STATUS_SERVER_ERROR = 500;
    public static final int STATUS_REQUEST_TIME_OUT = 12001;//网络超时
    /**
     * A ServerException carrying this code is treated as success: handleResponseError calls
     * onSuccess(null, tag) and skips all error handling, so onSuccess must accept a null item.
     */
    public static final int STATUS_CUSTOM_SUCCESS_CODE = 20020;
    private static final int STATUS_SERVER_UNAVAILABLE = 503;
    private static final int STATUS_SERVER_ERROR_INTERNAL = 502;
    private static final int STATUS_NOT_FOUND_ERROR = 404;
    private static final int STATUS_SERVER_FORBIDDEN_ERROR = 403;
    private static final int STATUS_REDIRECTION_ERROR = 307;
    public static final int STATUS_USER_HAVE_JOINED_BEFORE = 2035;//已经加过课了
    public static final int STATUS_NOT_MATCH_SCORE_TIME_START = -14;//当前不在评分时间内
    public static final int STATUS_NOT_MATCH_SCORE_TIME_END = -11;//当前不在评分时间内
    public static final int STATUS_TERM_SETTING_END_TIME_TOO_LATE = 4012;//学校设置的学期结束时间过晚
    public static final int STATUS_NOT_MATCH_UNIT_TIME = 20001;//不在单元时间内
    public static final int STATUS_NOT_MATCH_SCORE_TIME = -21;//当前不在评分时间内
    public static final int STATUS_NOT_MATCH_SCORE_TIME_CURRENT = -22;//当前不在评分时间内
    public static final int STATUS_NOT_MATCH_TERM_TIME_START = 4018;//加入的教学班在加课时学期还没开始
    public static final int STATUS_NOT_MATCH_TERM_TIME_END = 4019;//加入的教学班在加课时学期已经结束
    public static final int STATUS_NO_CLASS_CAN_PUBLISH = -41;//无班可发布
    /**
     * Null when built with a constructor that takes no CompositeDisposable; onSubscribe then
     * registers nothing.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Passed unchanged to onSuccess, onError and onCustomError; stays 0 with the constructors that
     * take no tag.
     */
    private int tag;


    /**
     * 处理错误码，登录失效相关的错误码弹出重新登录弹窗
     */
    protected void onError(String errorMsg, int errorCode, int tag) {
        // Session-related codes open the re-login dialog. This is a separate if, but none of these
        // codes equals 10, 6003 or 6004, so at most one of the two blocks acts. Any other code,
        // including the 0 used for network and parse errors, shows nothing here, and an override
        // that skips super loses these dialogs and redirects.
        if (errorCode == STATUS_TOKEN_FAILURE || errorCode == STATUS_TOKEN_BE_OFFLINE || errorCode == STATUS_SCHOOL_NOT_OPEN
                || errorCode == STATUS_SCHOOL_DISABLE || errorCode == STATUS_ACCOUNT_UNBIND || errorCode == STATUS_ACCESS_PROHIBITED
                || errorCode == STATUS_TEACH_MODE_MODIFY) {
            showReLoginDialog(errorMsg);
        }
        if (errorCode == STATUS_SERVER_DURING_UPGRADE) {
            showServerUpgradeDialog(errorMsg);
        } else if (errorCode == STATUS_STUDY_CARD_EXPIRE) {
            // Uses the tracked current context to open the study-card activation route.
            Router.with(ActivityTracker.getInstance().getCurrentContext())
                    .host("leas").path("student_study_card_activate").forward();
        } else if (errorCode == STATUS_STUDY_YEAR_EXPIRE) {
            new CommonAlertDialog(ActivityTracker.getInstance().getCurrentContext()).setBoldContent(errorMsg).hideCancelButton().disableCancel().show();
        }
    }

    /**
     * The default ignores the code, tag and attached value and only shows the message in a warning
     * dialog; override it to act on the value.
     */
    protected void onCustomError(String errorMsg, int errorCode, int tag, Object value) {
        showWarningDialog(errorMsg);
    }

    private void showServerUpgradeDialog(String msg) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no current activity the dialog is skipped and the message is dropped.
        if(activity == null){
            return;
        }
        new CommonAlertDialog(activity).setBoldContent(msg)
                .setConfirmText(UiUtils.getStringById(R.string.comm_exit))
                .disableCancel().hideCancelButton().setConfirmListener(v -> {
            // Confirming calls finishAllActivities, which is why the confirm button carries the
            // exit string.
            ActivityTracker.getInstance().finishAllActivities();
        }).show();

    }

    private void showWarningDialog(String msg) {
        new ImageAlertDialog(ActivityTracker.getInstance().getCurrentContext()).setImageResource(R.drawable.comm_ic_dialog_warning).setContentText(msg)
                .setOneButton(UiUtils.getStringById(R.string.comm_i_know), R.drawable.comm_bg_purple_line_corners, R.color.base_colorPrimary).show();
    }

    private void reLogin() {
        Context mContext = ActivityTracker.getInstance().getCurrentContext();
        // Falls back to the application context when no current context is tracked, so the login
        // route can still be opened.
        if (mContext == null) {
            mContext = UiUtils.getAppContext();
        }
        Router.with(mContext).host("login").path("login").putInt("skip_mode", 1).afterStartAction(() -> {
            //跳转后清空当前activity栈
            ActivityTracker.getInstance().finishAllActivities();
        }).forward();
    }

    private void showReLoginDialog(String msg) {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // The early return comes before clearLoginInfo, so without a current activity the stored
        // login info is kept; otherwise it is cleared before the dialog shows, whether or not the
        // user confirms.
        if(activity == null){
            return;
        }
        ViewUtils.clearLoginInfo();
        new CommonAlertDialog(activity).setBoldContent(msg).disableCancel()
                .hideCancelButton().setConfirmListener(v -> {
            reLogin();
        }).show();
    }

    public BaseObserver(CompositeDisposable compositeDisposable,int tag) {
        mCompositeDisposable = compositeDisposable;
        this.tag = tag;
    }

    public BaseObserver(int tag) {
        this.tag = tag;
    }

    public BaseObserver(CompositeDisposable compositeDisposable) {
        mCompositeDisposable = compositeDisposable;
    }

    public BaseObserver() {
    }

    /**
     * Maps a throwable to a message and code; code stays 0 except for ServerException and
     * ChecksumException. For example, a 404 HttpException gives the not-found string with code 0
     * and reaches onError(msg, 0, tag), where the base version shows nothing.
     */
    public void handleResponseError(Throwable e) {
        String msg = "";
        int code = 0;
        Timber.tag("Catch-Error").e(e.getMessage());
        if (e instanceof SocketTimeoutException) {//网络超时
            msg = UiUtils.getStringById(R.string.comm_network_time_out);
        } else if (e instanceof UnknownHostException) {
            msg = UiUtils.getStringById(R.string.comm_network_unavailable);
        } else if (e instanceof HttpException) {//均视为网络错误
            msg = convertStatusCode((HttpException) e);
        } else if (e instanceof JsonParseException || e instanceof ParseException || e instanceof JSONException) {
            msg = UiUtils.getStringById(R.string.comm_network_parse_data_error);
        } else if (e instanceof CustomException) {
            // CustomException returns early: only onCustomError runs, with no onError call, stack
            // trace or log line.
            CustomException cError = (CustomException) e;
            onCustomError(cError.getMessage(), cError.getErrorCode(), tag, cError.getValue());
            return;
        } else if (e instanceof ServerException) {//服务器返回的错误
            ServerException error = (ServerException) e;
            msg = error.getMessage();
            code = error.getErrorCode();
            if (code == STATUS_CUSTOM_SUCCESS_CODE) {
                onSuccess(null, tag);
                return;
            }
            // Code 10030, which HeaderInterceptor also raises when offline, gets a toast and then
            // still goes on to onError.
            if (code == STATUS_NETWORK_UNAVAILABLE) {
                UiUtils.showToastOnMainThread(msg);
            }
        } else if (e instanceof ChecksumException) {
            ChecksumException exception = (ChecksumException) e;
            msg = exception.getMessage();
            code = exception.getErrorCode();
            if (code == STATUS_NETWORK_UNAVAILABLE) {
                UiUtils.showToastOnMainThread(msg);
            }
        } else if (e instanceof NullPointerException) {
            // Handled like the default branch; getMessage() may be null here, and that null is
            // passed on as the message.
            msg = e.getMessage();
        } else {
            //未知错误
            msg = e.getMessage();
        }
        onError(msg, code, tag);
        e.printStackTrace();
        LogUtils.debugWithTag(TAG," msg : " + msg + " code : " + code);
    }


    private String convertStatusCode(HttpException httpException) {
        String msg = "";
        int errorCode = httpException.code();
        // 500, 502 and 503 share one server-error string; unlisted codes such as 401 fall back to
        // the HTTP reason phrase from message().
        if (errorCode == STATUS_SERVER_ERROR || errorCode == STATUS_SERVER_ERROR_INTERNAL || errorCode == STATUS_SERVER_UNAVAILABLE) {
            msg = UiUtils.getStringById(R.string.comm_network_server_error);
        } else if (errorCode == STATUS_NOT_FOUND_ERROR) {
            msg = UiUtils.getStringById(R.string.comm_network_not_found);
        } else if (errorCode == STATUS_SERVER_FORBIDDEN_ERROR) {
            msg = UiUtils.getStringById(R.string.comm_network_server_denied);
        } else if (errorCode == STATUS_REDIRECTION_ERROR) {
            msg = UiUtils.getStringById(R.string.comm_network_server_redirect);
        } else {
            msg = httpException.message();
        }
        return msg;
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        // Registering lets the owner dispose pending requests by clearing the container.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.add(disposable);
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        onSuccess(t, tag);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        handleResponseError(throwable);
    }

    /**
     * Completion is not forwarded; subclasses hear of items only through onSuccess and of failures
     * only through the error hooks.
     */
    @Override
    public void onComplete() {

    }

    /**
     * Called once per emitted item with the constructor's tag, and with a null item for the custom
     * success code.
     */
    protected abstract void onSuccess(T t, int tag);

}

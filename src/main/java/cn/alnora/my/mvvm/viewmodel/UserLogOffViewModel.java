/*
 * Closes an account after a verification code is confirmed through AccountViewModel's
 * verifyAccountCode. A confirmed code clears login info and opens a dialog that cannot be
 * cancelled; its only button routes to the login screen and finishes the other activities. A
 * rejected code shows the error message. logOff wraps its request in showLoading and showEmpty.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.my.R;
import cn.alnora.my.viewmodel.AccountViewModel;

import com.xiaojinzi.component.impl.Router;

public class UserLogOffViewModel extends BaseViewModel<AccountViewModel> {

    public UserLogOffViewModel(@NonNull final Application application) {
        super(application);
        model = new AccountViewModel(application);
    }

    private void showLogOffDialog() {
        // Login info is cleared before the dialog appears, so the session is already gone even if
        // the dialog is never confirmed.
        ViewUtils.clearLoginInfo();
        // The top activity hosts the dialog and is also the context the router uses.
        final Activity activity = ActivityTracker.getInstance().getTopActivity();

        // disableCancel and hideCancelButton together leave the confirm button as the only way to
        // dismiss the dialog.
        new CommonAlertDialog(activity)
                .setBoldContent(UiUtils.getStringById(R.string.my_log_off_and_exit_tip))
                .disableCancel()
                .setConfirmText(UiUtils.getStringById(R.string.comm_confirm))
                .hideCancelButton()
                .setConfirmListener(view -> Router.with(activity)
                        .host("login")
                        .path("login")
                        .putInt("skip_mode", 1)
                        .afterStartAction(() -> ActivityTracker.getInstance().finishOtherActivities())
                        .forward())
                .show();
    }

    /**
     * account, code and codeType go unchanged to verifyAccountCode; the code parameter of
     * onSuccess below shadows the method's own code argument.
     */
    public void logOff(final String account, final String code, final int codeType) {
        showLoading();
        model.verifyAccountCode(account, code, codeType).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String desc, int code) {
                // showEmpty ends the loading state begun by showLoading before the dialog opens.
                showEmpty();
                showLogOffDialog();
            }

            @Override
            protected void onError(final String errorMsg, int errorCode, int bizError) {
                super.onError(errorMsg, errorCode, bizError);
                showEmpty();
                showMessage(errorMsg);
            }
        });
    }

}

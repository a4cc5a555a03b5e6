/*
 * Requests SSO information through AccountViewModel and passes the result to showData with the
 * caller's method value. On failure it calls showEmpty, showError and showMessage in that order,
 * after the observer's own onError.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.my.viewmodel.AccountViewModel;
import cn.alnora.my.mvvm.model.entity.GetSsoInfoResult;

public class SsoInfoViewModel extends BaseLoadViewModel<GetSsoInfoResult, AccountViewModel> {

    public SsoInfoViewModel(Application application) {
        super(application);
        // loadSsoInfo sends its request through this model, so it must be set here.
        model = new AccountViewModel(application);
    }

    /**
     * 获取SSO信息
     */
    public void loadSsoInfo(final int method) {
        // method is not sent to the server; it only accompanies the result or the error.
        model.getSsoInfo().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetSsoInfoResult>(disposables) {
            @Override
            protected void onSuccess(GetSsoInfoResult result, int desc) {
                showData(result, method);
            }

            @Override
            protected void onError(String errorMsg, int errorCode, int bizError) {
                super.onError(errorMsg, errorCode, bizError);
                showEmpty();
                // The same method value is passed to showError as to showData, so the failure is
                // matched to the load that was requested.
                showError(errorMsg, errorCode, method);
                showMessage(errorMsg);
            }
        });
    }
}

/*
 * Account requests built on UserApi: one posts an account and an auth code as a JSON body, and one
 * fetches SSO settings. Each returns an Observable for the caller to subscribe to.
 */
package cn.alnora.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.my.api.user.UserApi;
import cn.alnora.my.mvvm.model.entity.GetSsoInfoResult;

import io.reactivex.Observable;

public class AccountViewModel extends BaseModel {
    public AccountViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 验证账户和code
     */
    public Observable<String> verifyAccountCode(String account, String authCode, int type) {
        // The body carries account, code and validateType, and it is posted through
        // UserApi.cancelAccount, so the reply is a plain string.
        return repositoryManager.obtainService(UserApi.class).cancelAccount(JsonRequestBody.builder()
                .put("account", account).put("code", authCode).put("validateType", type).build());
    }

    public Observable<GetSsoInfoResult> getSsoInfo() {
        return repositoryManager.obtainService(UserApi.class).getSsoInfo();
    }
}

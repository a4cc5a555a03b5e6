/*
 * Asks the shared API service, with no request body, which verification code types are required,
 * and emits them as a GetCodeTypeResult once the Observable is subscribed.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.GetCodeTypeResult;

import io.reactivex.Observable;

/**
 * Which verification the SSO asks for (the slider challenge, when it does).
 */
public class AuthCodeRepository extends BaseModel {
    public AuthCodeRepository(Application application) {
        super(application);
    }

    public Observable<GetCodeTypeResult> fetchCodeTypes() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getRegisterCode();
    }
}

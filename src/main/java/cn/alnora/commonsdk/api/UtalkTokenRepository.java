/*
 * Posts an empty JSON body to the user-token path through the generic postString call and emits
 * the token exactly as the reply text; this class does no parsing or trimming.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

/**
 * The signed-in user's token for the app's own services (sent as the user-token header).
 */
public class UtalkTokenRepository extends BaseModel {
    private static final String USER_TOKEN_PATH = "/apiv2/app/account/getUserToken";

    public UtalkTokenRepository(Application application) {
        super(application);
    }

    public Observable<String> fetchUtalkToken() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).postString(USER_TOKEN_PATH, JsonRequestBody.builder().build());
    }
}

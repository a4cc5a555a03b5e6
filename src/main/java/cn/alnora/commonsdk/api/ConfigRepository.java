/*
 * Fetches the remote AppConfig and the server clock from the shared API service, both with empty
 * JSON bodies.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

/**
 * The remote app config and the server's clock.
 */
public class ConfigRepository extends BaseModel {
    public ConfigRepository(Application application) {
        super(application);
    }

    public Observable<AppConfig> fetchAppConfig() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getAppConfig(JsonRequestBody.builder().build());
    }

    public Observable<Long> fetchSystemTime() {
        // The time reply is reduced to its server_time value, so subscribers receive a Long rather
        // than the reply object.
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getServerTime(JsonRequestBody.builder().build())
                .map(authCode -> authCode.server_time);
    }
}

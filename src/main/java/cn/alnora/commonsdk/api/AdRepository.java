/*
 * Requests the launch-screen ad with an empty JSON body from the shared API service and emits the
 * parsed AdInfo when subscribed. Only the application context of the given Context reaches the
 * base class.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.AdInfo;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

/**
 * The launch-screen ad.
 */
public class AdRepository extends BaseModel {
    public AdRepository(Context context) {
        super((Application) context.getApplicationContext());
    }

    public Observable<AdInfo> fetchAdInfo() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getBasicAd(JsonRequestBody.builder().build());
    }
}

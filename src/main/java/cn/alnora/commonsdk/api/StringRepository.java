package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's update check, read as text.
 */
public class StringRepository extends BaseModel {
    public StringRepository(Context context) {
        super((Application) context.getApplicationContext());
    }

    public Observable<String> fetchString() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).checkUpdate(JsonRequestBody.builder().build());
    }

    public Observable<String> fetchString(String url, Map<String, Object> params) {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getStringByQuery(url, new HashMap<>(params));
    }
}

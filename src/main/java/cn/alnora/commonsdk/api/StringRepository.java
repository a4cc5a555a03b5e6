/*
 * Fetches raw text responses from the common API service: an update check with an empty JSON body,
 * a GET to any URL with the map as query parameters, and a form POST to any URL. Each call gets
 * the Retrofit service from the inherited repository manager and returns an Observable of the
 * response string.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * The app's update check and the update module's requests, read as text.
 */
public class StringRepository extends BaseModel {
    public StringRepository(Context context) {
        // Takes the application context, so the model holds no Activity; the cast fails if
        // getApplicationContext() does not return an Application.
        super((Application) context.getApplicationContext());
    }

    public Observable<String> fetchString() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).checkUpdate(JsonRequestBody.builder().build());
    }

    public Observable<String> fetchString(String url, Map<String, Object> params) {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getStringByQuery(url, new HashMap<>(params));
    }

    public Observable<String> postString(String url, Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value is sent as its String.valueOf text, so a null value goes out as the text
            // "null".
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return repositoryManager.obtainRetrofitService(CommonApiService.class).postString(url, body.build());
    }
}

/*
 * Opens a streamed download of any address and emits OkHttp's ResponseBody; download is only
 * another name for fetchResponseBody. The subscriber owns the body and must close it, as OkHttp
 * requires, or the connection stays held.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * Files fetched as a stream (downloads).
 */
public class RawRepository extends BaseModel {
    public RawRepository(Context context) {
        super((Application) context.getApplicationContext());
    }

    public Observable<ResponseBody> fetchResponseBody(String url) {
        return repositoryManager.obtainRetrofitService(CommonApiService.class).downloadStream(url);
    }

    public Observable<ResponseBody> download(String url) {
        return fetchResponseBody(url);
    }
}

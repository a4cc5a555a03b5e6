/*
 * Forwards key-value maps to three report calls on the shared service. One goes to any address the
 * caller gives; the other two go to the socket-error and gRPC-error report calls.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;
import android.content.Context;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Error beacons: the parameters go in the query of the beacon's address.
 */
public class MapRequestRepository extends BaseModel {
    public MapRequestRepository(Context context) {
        super((Application) context.getApplicationContext());
    }

    private CommonApiService api() {
        return repositoryManager.obtainRetrofitService(CommonApiService.class);
    }

    public Observable<ResponseBody> postToUrl(String url, Map<String, Object> params) {
        // Each method hands over a fresh, shallow HashMap copy, so later changes to the caller's
        // map do not reach a request that is already built. A null map throws
        // NullPointerException.
        return api().getResponseByQuery(url, new HashMap<>(params));
    }

    public Observable<ResponseBody> postForm(Map<String, Object> params) {
        return api().reportSockError(new HashMap<>(params));
    }

    public Observable<ResponseBody> postGrpcResult(Map<String, Object> params) {
        return api().reportGrpcError(new HashMap<>(params));
    }
}

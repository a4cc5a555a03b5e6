/*
 * Retrofit interface with one GET call that returns home data from INDEX_INFO_PATH as an RxJava
 * Observable.
 */
package cn.alnora.interact.remote;

import cn.alnora.interact.mvvm.model.entity.InteractHomeData;
import cn.alnora.interact.urls.InteractUrls;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface InteractRemoteService {

    @GET(InteractUrls.INDEX_INFO_PATH)
    Observable<InteractHomeData> fetchIndexInfo();

}

/*
 * A Retrofit service where each call gets a full URL: two GETs and one POST with a body, each
 * returning the raw response as an RxJava Observable.
 */
package cn.alnora.course.study.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface StudyApi {
    @GET
    Observable<ResponseBody> getPage(@Url String url);

    @GET
    Observable<ResponseBody> getResource(@Url String url);

    @POST
    Observable<ResponseBody> postForm(@Url String url, @Body RequestBody body);
}

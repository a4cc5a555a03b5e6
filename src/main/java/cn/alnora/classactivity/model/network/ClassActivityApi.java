/*
 * Retrofit service interface for every class-activity endpoint. No method has a fixed path: each
 * takes its full address through @Url, which the model classes supply from ApiUrls. POST methods
 * take a prebuilt RequestBody, and GET methods send no body. Each reply comes back as an RxJava
 * Observable of the listed type.
 */
package cn.alnora.classactivity.model.network;

import cn.alnora.classactivity.data.model.ActivityListResponse;
import cn.alnora.classactivity.data.model.ClassCourseListResponse;
import cn.alnora.classactivity.data.model.ResourceFile;
import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ClassActivityApi {
    @POST
    Observable<ResourceListResponse> postResourcesList(@Url String url, @Body RequestBody params);

    /**
     * Declared as String, so the publish reply is passed on without being mapped to a model class.
     */
    @POST
    Observable<String> postPublish(@Url String url, @Body RequestBody params);

    @GET
    Observable<ClassCourseListResponse> getPublishedCourseList(@Url String url);

    @POST
    Observable<ActivityListResponse> postListToCourse(@Url String url, @Body RequestBody params);

    @POST
    Observable<ActivityListResponse> postPageList(@Url String url, @Body RequestBody params);

    /**
     * Serves both enroll variants in EnrollModel, which differ only in the body they send.
     */
    @POST
    Observable<ResourceFile> postEnroll(@Url String url, @Body RequestBody params);

    @GET
    Observable<PublishTargetClassBean> getPublishTargets(@Url String url);
}

/*
 * Wraps the enroll-related calls of ClassActivityApi: a GET for the published class-course list
 * and two POSTs to one shared enroll endpoint. Each call returns an unsubscribed Observable from
 * the Retrofit service held by the inherited repositoryManager.
 */
package cn.alnora.classactivity.model;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.classactivity.api.ApiUrls;
import cn.alnora.classactivity.data.model.ClassCourseListResponse;
import cn.alnora.classactivity.data.model.ResourceFile;
import cn.alnora.classactivity.model.network.ClassActivityApi;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

public class EnrollModel extends BaseModel {
    public EnrollModel(Application application) {
        super(application);
    }

    public Observable<ClassCourseListResponse> fetchPublishedCourses() {
        return repositoryManager.obtainRetrofitService(ClassActivityApi.class).getPublishedCourseList(ApiUrls.publishedCourseListUrl);
    }

    public Observable<ResourceFile> enrollResource(String activityResourceId) {
        // The body carries only activityResourceId, with no course id.
        return repositoryManager.obtainRetrofitService(ClassActivityApi.class).postEnroll(ApiUrls.enrollUrl,
                JsonRequestBody.builder().put("activityResourceId", activityResourceId).build());
    }

    public Observable<ResourceFile> enrollCourse(String courseId) {
        // Uses the same enroll URL as enrollResource; only the body key differs, courseId instead
        // of activityResourceId.
        return repositoryManager.obtainRetrofitService(ClassActivityApi.class).postEnroll(ApiUrls.enrollUrl,
                JsonRequestBody.builder().put("courseId", courseId).build());
    }
}

/*
 * Fetches pages of class activities for a class course from two POST endpoints, the list-to-course
 * one and the page-list one. Both methods build a JSON body from the course id, page number, page
 * size and search key. They get the ClassActivityApi Retrofit service from the inherited
 * repositoryManager and return its Observable without subscribing, so no request is sent until a
 * caller subscribes. The two methods differ only in the URL and the service method they call.
 */
package cn.alnora.classactivity.model;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.classactivity.api.ApiUrls;
import cn.alnora.classactivity.data.model.ActivityListResponse;
import cn.alnora.classactivity.model.network.ClassActivityApi;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

public class ActivityListModel extends BaseModel {
    public ActivityListModel(Application application) {
        super(application);
    }

    public Observable<ActivityListResponse> fetchCourseActivities(String classCourseId, int page, int pageSize,
                                                                  String key, int type) {
        // A type of 0 leaves the type key out of the body, so the server never receives type 0.
        // For example, type 3 adds "type": 3, while type 0 sends only classCourseId, page,
        // pageSize and key.
        return type == 0 ? repositoryManager.obtainRetrofitService(ClassActivityApi.class)
                .postListToCourse(ApiUrls.listToCourseUrl, JsonRequestBody.builder().put("classCourseId", classCourseId)
                        .put("page", page).put("pageSize", pageSize).put("key", key).build()) :
                repositoryManager.obtainRetrofitService(ClassActivityApi.class)
                        .postListToCourse(ApiUrls.listToCourseUrl, JsonRequestBody.builder().put("classCourseId", classCourseId)
                                .put("page", page).put("pageSize", pageSize).put("key", key).put("type", type).build());
    }

    public Observable<ActivityListResponse> fetchActivityPage(String classCourseId, int page, int pageSize,
                                                              String key, int type) {
        // Follows the same type-0 rule as fetchCourseActivities, but against the page-list
        // endpoint.
        return type == 0 ? repositoryManager.obtainRetrofitService(ClassActivityApi.class)
                .postPageList(ApiUrls.pageListUrl, JsonRequestBody.builder().put("classCourseId", classCourseId)
                        .put("page", page).put("pageSize", pageSize).put("key", key).build()) :
                repositoryManager.obtainRetrofitService(ClassActivityApi.class)
                        .postPageList(ApiUrls.pageListUrl, JsonRequestBody.builder().put("classCourseId", classCourseId)
                                .put("page", page).put("pageSize", pageSize).put("key", key).put("type", type).build());
    }
}

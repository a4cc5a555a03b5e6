/*
 * The model layer for study screens, turning each call into a Retrofit request built from StudyApi
 * through the shared repository manager. Each method only builds the request Observable; nothing
 * is sent until it is subscribed.
 */
package cn.alnora.course.study.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.course.study.api.StudyApi;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class StudyViewModel extends BaseModel {
    public StudyViewModel(Application application) {
        super(application);
    }

    public Observable<ResponseBody> fetchPage(String url) {
        // The service is obtained from the repository manager on every call rather than kept in a
        // field here.
        return repositoryManager.obtainRetrofitService(StudyApi.class).getPage(url);
    }

    public Observable<ResponseBody> fetchResource(String url) {
        return repositoryManager.obtainRetrofitService(StudyApi.class).getResource(url);
    }

    /**
     * Builds the body with a single field named answer through JsonRequestBody, then posts it to
     * the given URL.
     */
    public Observable<ResponseBody> submitAnswer(String url, String answer) {
        return repositoryManager.obtainRetrofitService(StudyApi.class)
                .postForm(url, JsonRequestBody.builder().add("answer", answer).build());
    }
}

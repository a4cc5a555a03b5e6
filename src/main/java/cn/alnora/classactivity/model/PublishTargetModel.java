/*
 * Loads the classes that a publish can target with a GET to the can-publish class course list
 * endpoint, and parses the reply into the SDK's PublishTargetClassBean.
 */
package cn.alnora.classactivity.model;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.classactivity.api.ApiUrls;
import cn.alnora.classactivity.model.network.ClassActivityApi;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;

import io.reactivex.Observable;

public class PublishTargetModel extends BaseModel {
    public PublishTargetModel(Application application) {
        super(application);
    }

    public Observable<PublishTargetClassBean> fetchPublishTargets() {
        return repositoryManager.obtainRetrofitService(ClassActivityApi.class).getPublishTargets(ApiUrls.canPublishCourseListUrl);
    }
}

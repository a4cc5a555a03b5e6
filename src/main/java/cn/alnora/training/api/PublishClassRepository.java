/*
 * Fetches the classes a course can be published to, by obtaining the TrainingApi Retrofit service
 * from the repository manager and calling it with a full absolute URL.
 */
package cn.alnora.training.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;

import cn.alnora.training.net.service.api.TrainingApi;

import io.reactivex.Observable;

public class PublishClassRepository extends BaseModel {
    public PublishClassRepository(Application app) {
        super(app);
    }

    public Observable<PublishTargetClassBean> getCanPublishClasses() {
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getCanPublishClassCourses("https://training-api.example/tm/classCourse/exercise/getCanPublishClassCourseList");
    }
}

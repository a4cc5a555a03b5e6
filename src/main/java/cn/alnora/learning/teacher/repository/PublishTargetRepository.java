/*
 * Supplies the classes a teacher can publish to: either a flat list built from the user's classes,
 * or a PublishTargetClassBean whose source depends on whether a term is known.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.learning.teacher.constants.ApiUrls;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

import java.util.List;

/**
 * 发布目标仓库
 */
public class PublishTargetRepository extends BaseModel {

    public PublishTargetRepository(Application application) {
        super(application);
    }

    public Observable<List<PublishTargetClassItemBean>> getPublishTargetClassItems() {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getClassListByUser();
    }

    public Observable<PublishTargetClassBean> getPublishTargetClass(String termId) {
        // Only null selects the term-free list endpoint; any other termId is sent with the
        // endpoint for classes when publishing an assignment, through a different TeacherApi
        // method.
        if (termId == null) {
            return repositoryManager.obtainRetrofitService(TeacherApi.class).getPublishTargetClass(ApiUrls.CAN_PUBLISH_CLASS_COURSE_LIST);
        }
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getCourseTargetClasses(ApiUrls.JGY_CLASSES_WHEN_PUBLISH_ASSIGNMENT, termId);
    }
}

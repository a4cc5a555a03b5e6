/*
 * Publishes a teacher notice by putting the title, the content and the target list into one JSON
 * body and sending it through TeacherApi.publicNotice.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.constants.RequestParamKeys;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

import java.util.List;

/**
 * 公告发布仓库
 */
public class NoticePublishRepository extends BaseModel {

    public NoticePublishRepository(Application application) {
        super(application);
    }

    public Observable<String> publishNotice(String title, String content, List<String> targets) {
        // No argument is checked here, so an empty title or an empty targets list goes into the
        // body unchanged.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).publicNotice(JsonRequestBody.builder()
                .put(RequestParamKeys.TITLE, title)
                .put(RequestParamKeys.CONTENT, content)
                .put(RequestParamKeys.TARGETS, targets)
                .build());
    }
}

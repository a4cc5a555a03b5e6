/*
 * Wraps two TeacherApi calls for archiving: posting an archive request for a class course, and
 * fetching the class's current valid term. Each method obtains the service from repositoryManager
 * and returns the Observable without subscribing.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.constants.ApiUrls;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;

import io.reactivex.Observable;


/**
 * 归档相关 Repository
 */
public class ArchiveRepository extends BaseModel {

    public ArchiveRepository(Application application) {
        super(application);
    }

    public Observable<String> archiveClassCourse(String classId) {
        // The classId argument is sent under the literal key classCourseId, not
        // RequestParamKeys.CLASS_ID.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).postForString(ApiUrls.ARCHIVE_CLASS_COURSE,
                JsonRequestBody.builder().put("classCourseId", classId).build());
    }

    public Observable<CurrentTermInfo> getCurrentTermInfo(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getValidTermByClass(classId);
    }
}

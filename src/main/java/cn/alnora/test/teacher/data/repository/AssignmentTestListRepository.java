/*
 * Loads the teacher's homework list from a params object converted to a map, and sends a
 * homeworkId and classId request through the deleteHomework call.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestListGetParams;

import io.reactivex.Observable;

public class AssignmentTestListRepository extends BaseModel {
    public AssignmentTestListRepository(Application application) {
        super(application);
    }

    public Observable<AssignmentTestInfo> getTestList(AssignmentTestListGetParams params) {
        return repositoryManager.obtainService(AssignmentTestApi.class).getHomeworkList(JsonRequestBody.builder()
                .putAll(JsonUtils.toMap(params))
                .build());
    }

    /**
     * Sends only homeworkId and classId, through the service's deleteHomework method, and returns
     * the response body as a String.
     */
    public Observable<String> getSubmitStatus(long homeworkId, long classId) {
        return repositoryManager.obtainService(AssignmentTestApi.class).deleteHomework(JsonRequestBody.builder()
                .put("homeworkId", homeworkId)
                .put("classId", classId)
                .build());
    }
}

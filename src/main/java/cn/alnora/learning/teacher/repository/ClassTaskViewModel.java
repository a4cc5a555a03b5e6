/*
 * Wraps two class-task requests, a completion-detail read and a notice send. Each is issued
 * through TeacherApi methods that take a full endpoint URL as their first argument, so the target
 * address is chosen here at call time rather than in the service interface.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTaskCompleteDetail;

import io.reactivex.Observable;

import java.util.List;

public class ClassTaskViewModel extends BaseModel {

    public ClassTaskViewModel(Application application) {
        super(application);
    }

    /**
     * Forwards classId, courseId and the getRemind flag, together with a fixed URL, to the
     * completion-detail call.
     */
    public Observable<ClassTaskCompleteDetail> getClassTaskCompleteDetail(String classId,
                                                                          String courseId, String resourceId, boolean getRemind) {
        return repositoryManager.obtainService(TeacherApi.class).getClassTaskCompleteDetail(
                "https://school.example/tm/course/getCourseStatusByCourseIdAndClassId", classId,
                courseId, getRemind);
    }

    /**
     * Posts a JSON body to a fixed URL through the generic postForObject call, so the response
     * comes back as an untyped Object for the caller to interpret.
     */
    public Observable<Object> sendAssignmentNotice(String classId, int selectedStudent, List<String> studentIdList) {
        return repositoryManager.obtainService(TeacherApi.class).postForObject(
                "https://school.example/tm/studySituation/sendAssignmentNoticeToStudent",
                JsonRequestBody.builder()
                        .put("courseId", classId)
                        .put("studentIdList", studentIdList)
                        .build());
    }
}

/*
 * Wraps three teacher assignment and course requests as RxJava Observables. Each method asks the
 * inherited repositoryManager for the TeacherApi service on every call and returns that service's
 * Observable unchanged. The two write calls pack their arguments into JSON request bodies. The
 * class keeps no state of its own.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

import java.util.List;

public class AssignmentViewModel extends BaseModel {

    public AssignmentViewModel(Application application) {
        super(application);
    }

    /**
     * Sends a five-key JSON body: the identity argument goes out under the schoolId key, and both
     * lists are put into the body as they are passed.
     */
    public Observable<String> publishAssignment(String assignmentName, List<String> cardGroupStructure,
                                                List<String> classIdList, String courseId, String identity) {
        return repositoryManager.obtainService(TeacherApi.class).publishAssignment(
                JsonRequestBody.builder()
                        .put("assignmentName", assignmentName)
                        .put("cardGroupStructure", cardGroupStructure)
                        .put("classIdList", classIdList)
                        .put("courseId", courseId)
                        .put("schoolId", identity)
                        .build());
    }

    /**
     * Passes the identity straight to the course-detail call, with no request body.
     */
    public Observable<CommonCourseBean> getCommonCourse(String identity) {
        return repositoryManager.obtainService(TeacherApi.class).getCourseDetailByTeacher(identity);
    }

    /**
     * Sends the card list and course id as a JSON body to the structure-editing call and returns
     * that call's String result.
     */
    public Observable<String> saveAssignmentCards(String assignmentName, List<String> cardList, String courseId) {
        return repositoryManager.obtainService(TeacherApi.class).editAssignmentStructure(
                JsonRequestBody.builder()
                        .put("assignmentId", assignmentName)
                        .put("cardList", cardList)
                        .put("courseId", courseId)
                        .build());
    }
}

/*
 * Backs the course-task flow: publishing an assignment built from selected cards, reading which
 * cards a course already has selected, loading the course detail, and replacing the cards of an
 * existing assignment. All four methods return TeacherApi Observables directly and leave threading
 * and error handling to the subscriber.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.teacher.constants.RequestParamKeys;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.CourseTaskCreateParams;

import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

/**
 * 课程任务 Repository
 */
public class CourseTaskRepository extends BaseModel {

    public CourseTaskRepository(Application application) {
        super(application);
    }

    /**
     * Copies the five arguments onto a CourseTaskCreateParams and sends its JSON form, so the body
     * keys are that class's serialized field names; null arguments are not rejected here.
     */
    public Observable<String> createCourseTask(String assignmentName, List<String> cardGroupStructure, List<String> classIdList, String courseId, String schoolId) {
        CourseTaskCreateParams params = new CourseTaskCreateParams();
        params.assignmentName = assignmentName;
        params.cardGroupStructure = cardGroupStructure;
        params.classIdList = classIdList;
        params.courseId = courseId;
        params.schoolId = schoolId;
        return repositoryManager.obtainRetrofitService(TeacherApi.class).publishAssignment(JsonRequestBody.builder().putAll(JsonUtils.toJson(params)).build());
    }

    public Observable<Set<String>> getCardIdSet(String courseId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getAssignmentSelectedStructure(courseId);
    }

    public Observable<CommonCourseBean> getCourseDetail(String courseId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getCourseDetailByTeacher(courseId);
    }

    public Observable<String> editAssignmentCards(String assignmentId, List<String> cardList, String courseId) {
        // Mixes constant keys with the literal courseId, the only key in this body not taken from
        // RequestParamKeys.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).editAssignmentStructure(JsonRequestBody.builder().put(RequestParamKeys.ASSIGNMENT_ID, assignmentId).put(RequestParamKeys.CARD_LIST, cardList).put("courseId", courseId).build());
    }

}

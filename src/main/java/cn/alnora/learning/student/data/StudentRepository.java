/*
 * Builds each student network request. Every method looks up the StudentApiService Retrofit proxy
 * through the inherited repositoryManager, assembles parameters with FormRequestBody or
 * JsonRequestBody builders, and returns the Observable without subscribing. Form builders supply
 * the GET methods' query maps, while JSON builders produce POST bodies. Absolute URLs from ApiUrls
 * go to the service methods that take them. Callers own subscription, threading and disposal.
 */
package cn.alnora.learning.student.data;

import static cn.alnora.learning.student.constant.RequestParamKeys.KEY_ASSIGNMENT_STATUS;
import static cn.alnora.learning.student.constant.RequestParamKeys.KEY_CARD_CODE;
import static cn.alnora.learning.student.constant.RequestParamKeys.KEY_PAGE;
import static cn.alnora.learning.student.constant.RequestParamKeys.KEY_PAGE_SIZE;
import static cn.alnora.learning.student.constant.RequestParamKeys.KEY_SSO_ID;
import static cn.alnora.learning.student.constant.RequestParamKeys.KEY_USER_ID;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.net.FormRequestBody;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.student.constant.ApiUrls;
import cn.alnora.learning.student.data.repository.api.service.StudentApiService;
import cn.alnora.learning.student.entity.ActiveStudyCardResult;
import cn.alnora.learning.student.entity.ActivityDetailBean;
import cn.alnora.learning.student.entity.GetAssignmentByStudentAndOptionResult;
import cn.alnora.learning.student.entity.GetMyClassActivitiesResult;
import cn.alnora.learning.student.entity.GetMyselfLearningCourseResult;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;
import cn.alnora.learning.student.entity.GetReportByAssignmentResult;
import cn.alnora.learning.student.entity.GetReportResult;
import cn.alnora.learning.student.entity.GetStudentIndexInfoResult;
import cn.alnora.learning.student.entity.GetStudyCardHistoryResult;

import io.reactivex.Observable;

public class StudentRepository extends BaseModel {
    public StudentRepository(Application app) {
        super(app);
    }

    /**
     * Sends the index request with an empty parameter map, so no query parameters are added.
     */
    public Observable<GetStudentIndexInfoResult> fetchStudentIndexInfo() {
        return repositoryManager.obtainRetrofitService(StudentApiService.class)
                .getIndexInfo(FormRequestBody.builder().build());
    }

    /**
     * Same endpoint as fetchStudentIndexInfo, but adds assignmentStatus as a query parameter; for
     * example, status 1 gives assignmentStatus=1.
     */
    public Observable<GetStudentIndexInfoResult> fetchIndexInfoByStatus(int status) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getIndexInfo(FormRequestBody.builder()
                .put(KEY_ASSIGNMENT_STATUS, status).build());
    }

    /**
     * Takes no parameters, because the endpoint address is fixed in the service annotation.
     */
    public Observable<GetMyClassActivitiesResult> fetchClassActivities() {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getClassActivities();
    }

    /**
     * classId is sent under the key courseId in the JSON body.
     */
    public Observable<ActivityDetailBean> enrollClassActivity(String classId) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).enrollClassRoom(ApiUrls.CLASS_ROOM_ENROLL_URL,
                JsonRequestBody.builder().put("courseId", classId).build());
    }

    /**
     * The empty map leaves this GET with no query parameters beyond the URL.
     */
    public Observable<GetStudyCardHistoryResult> fetchStudyCardHistory() {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getCardHistory(ApiUrls.PERMISSION_CARD_EXPIRE_URL,
                FormRequestBody.builder().build());
    }

    /**
     * cardCode is posted in a JSON body under the cardCode key.
     */
    public Observable<ActiveStudyCardResult> activateStudyCard(String cardCode) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).activateStudyCard(ApiUrls.ACTIVATE_PERMISSION_CARD_URL,
                JsonRequestBody.builder().put(KEY_CARD_CODE, cardCode).build());
    }

    /**
     * classId is sent under classCourseId, and the value of assignmentId is sent under studentId.
     */
    public Observable<GetReportResult> fetchScoreReport(String classId, String assignmentId) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getScoreReport(ApiUrls.SCORE_REPORT_BY_STUDENT_URL,
                FormRequestBody.builder().put("classCourseId", classId)
                        .put("studentId", assignmentId).build());
    }

    /**
     * Each null argument is replaced by an empty string, so the query map always holds all three
     * keys. For example, a null ssoId is sent as ssoId with an empty value. assignmentId goes
     * under courseId.
     */
    public Observable<GetReportByAssignmentResult> fetchReportByAssignment(String assignmentId,
                                                                           String userId, String ssoId) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getReportByAssignment(ApiUrls.SCORE_REPORT_BY_COURSE_URL,
                FormRequestBody.builder()
                        .put("courseId", assignmentId == null ? "" : assignmentId)
                        .put(KEY_SSO_ID, ssoId == null ? "" : ssoId)
                        .put(KEY_USER_ID, userId == null ? "" : userId)
                        .build());
    }

    /**
     * page and pageSize are posted as given, with no check here, so a zero or negative page
     * reaches the request unchanged.
     */
    public Observable<GetMyselfLearningExciseResult> fetchSelfLearningExercises(int page, int pageSize) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getLearningExercises(ApiUrls.SELF_LEARNING_EXERCISE_URL,
                JsonRequestBody.builder().put(KEY_PAGE, page).put(KEY_PAGE_SIZE, pageSize).build());
    }

    /**
     * Same paging body as fetchSelfLearningExercises, posted to the self-learning course address.
     */
    public Observable<GetMyselfLearningCourseResult> fetchSelfLearningCourses(int page, int pageSize) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getLearningCourses(ApiUrls.SELF_LEARNING_COURSE_URL,
                JsonRequestBody.builder().put(KEY_PAGE, page).put(KEY_PAGE_SIZE, pageSize).build());
    }

    /**
     * bookId is sent as courseId and userId as stuId, each null replaced by an empty string.
     */
    public Observable<TutorialsPerformance> fetchStudyRecord(String bookId, String studentId, String userId) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getStudyRecord(ApiUrls.COURSE_STUDY_RECORD_URL,
                FormRequestBody.builder().put("courseId", bookId == null ? "" : bookId)
                        .put("stuId", userId == null ? "" : userId)
                        .build());
    }

    /**
     * status is sent under courseStatus along with the paging keys; for example, arguments 2, 1,
     * 20 post courseStatus 2, page 1 and pageSize 20.
     */
    public Observable<GetAssignmentByStudentAndOptionResult> fetchAssignmentsByOption(int status, int page, int pageSize) {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getAssignmentsByOption(ApiUrls.ASSIGNMENT_BY_OPTION_URL,
                JsonRequestBody.builder().put("courseStatus", status)
                        .put(KEY_PAGE, page).put(KEY_PAGE_SIZE, pageSize).build());
    }

    /**
     * Uses the relative red-point path, so the final address comes from the Retrofit base URL.
     */
    public Observable<MsgRedDotBean> fetchRedDots() {
        return repositoryManager.obtainRetrofitService(StudentApiService.class).getNoticeRedPoint();
    }
}

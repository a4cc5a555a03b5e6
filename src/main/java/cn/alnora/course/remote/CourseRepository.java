/*
 * Wraps the course endpoints: each method builds its request parameters, obtains the CourseApi
 * service from the inherited repositoryManager and returns that service's Observable unchanged.
 * Two request styles appear. JsonRequestBody builds a RequestBody that is posted as the JSON body,
 * while FormRequestBody builds a HashMap that Retrofit sends as query parameters of a GET. Every
 * call passes a full URL through @Url, which Retrofit uses in place of the base URL. This class
 * never calls convert() on rank or status results.
 */
package cn.alnora.course.remote;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.CommonCourseListBean;
import cn.alnora.commonsdk.entity.book.EnrollData;
import cn.alnora.commonsdk.net.FormRequestBody;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.course.remote.retrofit.CourseApi;
import cn.alnora.course.entity.CardRankResult;
import cn.alnora.course.entity.GetAssignmentInfoResult;
import cn.alnora.course.entity.GetAssignmentStatusResult;
import cn.alnora.course.entity.GetHomeCourseResult;
import cn.alnora.course.entity.LikeGradeResult;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;

public class CourseRepository extends BaseModel {

    public CourseRepository(Application application) {
        super(application);
    }

    /**
     * Posts courseResourceId, courseId and type as one JSON body. enrollTeacherResource, by
     * contrast, sends resourceId alone.
     */
    public Observable<EnrollData> enrollStudentResource(String courseResourceId, String courseId, int type) {
        RequestBody body = JsonRequestBody.builder()
                .put("courseResourceId", courseResourceId)
                .put("courseId", courseId)
                .put("type", type)
                .build();
        // obtainRetrofitService is called on every request rather than kept in a field.
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .postStudentEnroll("https://api.course.example/tm/resource/student/enroll", body);
    }

    /**
     * Sends the same targetUser and targetObject body as likeGrade but to the cancel endpoint, so
     * the two differ only in URL and API method, and both return LikeGradeResult.
     */
    public Observable<LikeGradeResult> cancelLike(String targetUser, String targetObject) {
        RequestBody body = JsonRequestBody.builder()
                .put("targetUser", targetUser)
                .put("targetObject", targetObject)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .postLikeCancel("https://api.course.example/tm/like/cancelLike", body);
    }

    /**
     * Sends cardId and resourceId as query parameters. In the returned CardRankResult, isLike
     * holds only what the response carried until convert() runs on it.
     */
    public Observable<CardRankResult> getStudentRank(String cardId, String resourceId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("cardId", cardId)
                .put("resourceId", resourceId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getRank("https://api.course.example/tm/rank/getStudentRank", map);
    }

    public Observable<LikeGradeResult> likeGrade(String targetUser, String targetObject) {
        RequestBody body = JsonRequestBody.builder()
                .put("targetUser", targetUser)
                .put("targetObject", targetObject)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .postLikeGrade("https://api.course.example/tm/like/likeGrade", body);
    }

    /**
     * Sends the same assignmentId query as getCourseDetail, but to the exercise endpoint through
     * getExciseDetail; both yield GetAssignmentInfoResult.
     */
    public Observable<GetAssignmentInfoResult> getExciseCourseDetail(String assignmentId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("assignmentId", assignmentId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getExciseDetail("https://api.course.example/tm/course/getExciseCourseDetailByStudent", map);
    }

    public Observable<EnrollData> enrollTeacherResource(String resourceId) {
        RequestBody body = JsonRequestBody.builder()
                .put("resourceId", resourceId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .postTeacherEnroll("https://api.course.example/tm/resource/teacher/enroll", body);
    }

    /**
     * Queries by courseId alone. The grade-rank isLike flags reflect myLikeStudentList only after
     * convert() runs on the result.
     */
    public Observable<GetAssignmentStatusResult> getCourseAssignmentStudyStatus(String courseId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("courseId", courseId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getAssignmentStatus("https://api.course.example/tm/course/getCourseAssignmentStudyStatusByCourseId", map);
    }

    /**
     * Shares getCommonCourse with getCourseResourceDetail and differs only in URL. Both parse into
     * CommonCourseBean, so a change to that API method affects both.
     */
    public Observable<CommonCourseBean> getCourseUnitStructure(String resourceId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("resourceId", resourceId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getCommonCourse("https://api.course.example/tm/resource/getCourseUnitStructureById", map);
    }

    public Observable<CommonCourseBean> getCourseResourceDetail(String resourceId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("resourceId", resourceId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getCommonCourse("https://api.course.example/tm/resource/getCourseResourceDetail", map);
    }

    /**
     * Works like getStudentRank with courseId added, routed through getTaskRank.
     */
    public Observable<CardRankResult> getStudentTaskRank(String cardId, String resourceId, String courseId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("cardId", cardId)
                .put("resourceId", resourceId)
                .put("courseId", courseId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getTaskRank("https://api.course.example/tm/rank/getStudentTaskRank", map);
    }

    /**
     * Unlike the other list-style reads, this is a POST: paging and the two-level typeIdList array
     * travel in the JSON body, not in the query string.
     */
    public Observable<CommonCourseListBean> getCourseResourceList(int page, int pageSize, int[][] typeIdList) {
        RequestBody body = JsonRequestBody.builder()
                .put("page", page)
                .put("pageSize", pageSize)
                .put("typeIdList", typeIdList)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .postCourseResourceList("https://api.course.example/tm/resource/getCourseResourceList", body);
    }

    public Observable<GetHomeCourseResult> getHomeCourse() {
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .postHomeCourse("https://api.course.example/tm/resource/index");
    }

    public Observable<GetAssignmentInfoResult> getCourseDetail(String assignmentId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("assignmentId", assignmentId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getAssignmentInfo("https://api.course.example/tm/course/getCourseDetailByStudent", map);
    }

    /**
     * The response maps to Object, so callers get no typed fields. This GET carries courseId and
     * cardId as query parameters.
     */
    public Observable<Object> addCourseNotCourseCardToSelfLearn(String courseId, String cardId) {
        HashMap<String, Object> map = FormRequestBody.builder()
                .put("courseId", courseId)
                .put("cardId", cardId)
                .build();
        return repositoryManager.obtainRetrofitService(CourseApi.class)
                .getQueryObject("https://api.course.example/tm/course/addCourseNotCourseCardToSelfLearn", map);
    }
}

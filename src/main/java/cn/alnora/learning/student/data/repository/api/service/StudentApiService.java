/*
 * Declares the student endpoints as a Retrofit interface, each returning an RxJava Observable of a
 * parsed response type. GET methods take their parameters as a HashMap query map, and POST methods
 * take a ready-built okhttp3 RequestBody. Methods whose annotation has no address take the full
 * address through a Url parameter, which Retrofit requires in that case.
 */
package cn.alnora.learning.student.data.repository.api.service;

import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.learning.student.constant.ApiUrls;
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

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface StudentApiService {

    /**
     * The path is relative, so the final address is the client's base URL joined with this path.
     */
    @GET(ApiUrls.APP_INDEX_INFO_PATH)
    Observable<GetStudentIndexInfoResult> getIndexInfo(@QueryMap HashMap<String, Object> params);

    /**
     * Because the POST annotation has no value, the Url argument must be supplied;
     * StudentRepository passes absolute addresses from ApiUrls.
     */
    @POST
    Observable<GetAssignmentByStudentAndOptionResult> getAssignmentsByOption(
            @Url String url, @Body okhttp3.RequestBody body);

    @GET(ApiUrls.NOTICE_RED_POINT_PATH)
    Observable<MsgRedDotBean> getNoticeRedPoint();

    /**
     * The annotation holds an absolute URL, so this request does not use the base URL and takes no
     * parameters.
     */
    @GET(ApiUrls.CLASS_ROOM_SIMPLE_LIST_URL)
    Observable<GetMyClassActivitiesResult> getClassActivities();

    @POST
    Observable<ActivityDetailBean> enrollClassRoom(
            @Url String url, @Body okhttp3.RequestBody body);

    /**
     * Query map entries become query string parameters; a map built empty adds none.
     */
    @GET
    Observable<GetStudyCardHistoryResult> getCardHistory(@Url String url,
                                                         @QueryMap HashMap<String, Object> params);

    @POST
    Observable<ActiveStudyCardResult> activateStudyCard(@Url String url, @Body okhttp3.RequestBody body);

    @GET
    Observable<GetReportResult> getScoreReport(@Url String url, @QueryMap HashMap<String, Object> params);

    @GET
    Observable<GetReportByAssignmentResult> getReportByAssignment(
            @Url String url, @QueryMap HashMap<String, Object> params);

    @POST
    Observable<GetMyselfLearningExciseResult> getLearningExercises(@Url String url,
                                                                   @Body okhttp3.RequestBody body);

    @POST
    Observable<GetMyselfLearningCourseResult> getLearningCourses(@Url String url,
                                                                 @Body okhttp3.RequestBody body);

    @GET
    Observable<TutorialsPerformance> getStudyRecord(@Url String url,
                                                    @QueryMap HashMap<String, Object> params);
}

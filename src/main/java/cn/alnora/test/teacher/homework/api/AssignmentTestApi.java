/*
 * Declares the Retrofit endpoints behind the teacher homework screens, each returning an RxJava
 * Observable that emits the parsed response. Every method pairs its path with the same @BaseUrl
 * annotation, so all calls target one host. Only the first call takes a query parameter. The rest
 * post a RequestBody that the caller must build and serialise before calling.
 */
package cn.alnora.test.teacher.homework.api;

import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestEvaluationUrl;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestExamDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestTeacherInfo;
import cn.alnora.test.teacher.mvvm.model.entity.ChooseStudentDetail;

import cn.alnora.commonsdk.net.annotation.BaseUrl;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AssignmentTestApi {

    /**
     * The only GET endpoint, with classId added to the query string. Its result lists teachers by
     * id and name.
     */
    @GET("/homework/api/getMyClassPublishHomeworkTeacher")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<AssignmentTestTeacherInfo> getPublishHomeworkTeacher(@Query("classId") String classId);

    /**
     * Emits an AssignmentTestInfo holding the exercise list, the per-state counts and the teacher
     * list.
     */
    @POST("/homework/api/tch/app/homeworkList")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<AssignmentTestInfo> getHomeworkList(@Body RequestBody params);

    @POST("/homework/api/tch/app/rateCommInfo")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<AssignmentTestExamDetailInfo> getRateCommInfo(@Body RequestBody params);

    /**
     * Emits a ChooseStudentDetail whose students compare equal by uid alone.
     */
    @POST("/homework/api/tch/app/stuSubmitResultList")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<ChooseStudentDetail> getStuSubmitResultList(@Body RequestBody params);

    /**
     * From here on, the action calls and redoGroupUser are typed as Observable<String>, so their
     * responses are not mapped to any entity class here.
     */
    @POST("/homework/api/tch/app/delHomeWork")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> deleteHomework(@Body RequestBody params);

    @POST("/homework/api/tch/app/userEndTimeBatchReset")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> resetUserEndTime(@Body RequestBody params);

    @POST("/homework/api/tch/app/stuExamList")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<AssignmentTestDetailInfo> getStuExamList(@Body RequestBody params);

    /**
     * This path and the one for getIwriteUrl begin with /api/tch/homework rather than the
     * /homework/api/tch/app prefix the other POST calls use.
     */
    @POST("/api/tch/homework/groupUserRedo")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> redoGroupUser(@Body RequestBody params);

    @POST("/homework/api/tch/app/edit")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> editHomework(@Body RequestBody params);

    /**
     * Emits a wrapper holding a single url string.
     */
    @POST("/api/tch/homework/goIwriteUrl")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<AssignmentTestEvaluationUrl> getIwriteUrl(@Body RequestBody params);

    @POST("/homework/api/tch/app/userBatchRedo")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> redoUserBatch(@Body RequestBody params);

    @POST("/homework/api/tch/app/endHomeWork")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> endHomework(@Body RequestBody params);

    @POST("/homework/api/tch/app/remind")
    @BaseUrl(baseUrl = "https://api.school.example/tm")
    Observable<String> remindHomework(@Body RequestBody params);

}

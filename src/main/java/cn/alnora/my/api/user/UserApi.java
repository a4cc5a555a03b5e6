/*
 * Declares a Retrofit service for account, class and score calls, each returning an RxJava
 * Observable that sends its request when subscribed. Methods with a fixed GET or POST path call
 * that route. Methods taking an @Url argument get their whole path or URL from the caller, and a
 * few accept a generic RequestBody for any endpoint. Methods marked RolePaths give Retrofit only
 * "/" and keep a student path and a teacher path in that annotation, so the request reaches those
 * paths only if something that reads the annotation rewrites it.
 */
package cn.alnora.my.api.user;

import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.net.annotation.RolePaths;
import cn.alnora.my.mvvm.model.entity.GetAllScoreByStudentResult;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.model.entity.GetClassesByStudentResult;
import cn.alnora.my.mvvm.model.entity.GetSsoInfoResult;
import cn.alnora.my.mvvm.model.entity.GetStudyCardHistoryResult;
import cn.alnora.my.mvvm.model.entity.GetUserEditInfoResult;
import cn.alnora.my.mvvm.model.entity.GetUserSimpleInfoResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface UserApi {

    @GET("/apiv2/app/common/getSsoInfo")
    Observable<GetSsoInfoResult> getSsoInfo();

    /**
     * The caller supplies the full path or absolute URL; a relative path resolves against the
     * Retrofit base URL.
     */
    @GET
    Observable<GetClassesByStudentResult> getClassesByStudent(@Url String url);

    @GET
    Observable<GetClassDetailResult> getClassDetail(@Url String url, @Query("classId") String classId);

    /**
     * Query values are positional: class code, then school id, then student id. Retrofit leaves a
     * null value out of the query string.
     */
    @GET("/apiv2/app/student/class/joinClass")
    Observable<String> joinClass(@Query("classCode") String class_code, @Query("schoolId") String schoolId, @Query("studentId") String studentId);

    /**
     * Each map entry becomes one query parameter; Retrofit rejects a null key or value in the map
     * with an exception.
     */
    @GET
    Observable<GetAllScoreByStudentResult> getAllScoreByStudent(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * Generic POST to any caller path, with the response body delivered as a String for the caller
     * to parse.
     */
    @POST
    Observable<String> postRequestString(@Url String path, @Body RequestBody body);

    @GET("/apiv2/app/student/info/getStudentSimpleInfo")
    Observable<GetUserSimpleInfoResult> getStudentSimpleInfo(@QueryMap HashMap<String, Object> params);

    /**
     * The declared path is only "/"; the student and teacher routes live in RolePaths, and the
     * same pattern repeats for the update and edit-info calls below.
     */
    @RolePaths(studentPtah = "/apiv2/app/student/info/updateStudentPhone",
            teacherPtah = "/apiv2/app/teacher/info/updateTeacherPhone")
    @POST("/")
    Observable<UserInfo> updatePhone(@Body RequestBody body);

    /**
     * Returns the member list directly rather than wrapped in a result object.
     */
    @GET("/apiv2/app/teacher/class/getStudentListByClassId")
    Observable<List<GetClassDetailResult.ClassMemberBean>> getStudentListByClassId(@Query("classId") String classId);

    @GET
    Observable<GetClassDetailResult> getClassDetailByCode(@Url String url, @Query("classCode") String classCode);

    @GET
    Observable<GetStudyCardHistoryResult> getStudyCardHistory(@Url String url, @QueryMap HashMap<String, Object> params);

    @POST
    Observable<GetClassDetailResult> postForClassDetail(@Url String url, @Body RequestBody body);

    @RolePaths(studentPtah = "/apiv2/app/student/info/getStudentEditInfo",
            teacherPtah = "/apiv2/app/teacher/getTeacherEditInfo")
    @GET("/")
    Observable<GetUserEditInfoResult> getUserEditInfo(@QueryMap HashMap<String, Object> params);

    @RolePaths(studentPtah = "/apiv2/app/student/info/updateStudentEmail",
            teacherPtah = "/apiv2/app/teacher/info/updateTeacherEmail")
    @POST("/")
    Observable<UserInfo> updateEmail(@Body RequestBody body);

    @GET
    Observable<String> queryClassByCode(@Url String url, @Query("classCode") String classCode);

    @POST
    Observable<String> postCommand(@Url String path, @Body RequestBody body);

    @GET("/apiv2/app/teacher/getTeacherSimpleInfo")
    Observable<GetUserSimpleInfoResult> getTeacherSimpleInfo(@QueryMap HashMap<String, Object> params);

    @RolePaths(studentPtah = "/apiv2/app/student/info/updateStudentNickName",
            teacherPtah = "/apiv2/app/teacher/info/updateTeacherNickName")
    @POST("/")
    Observable<UserInfo> updateNickName(@Body RequestBody body);

    @RolePaths(studentPtah = "/apiv2/app/student/info/updateStudentSex",
            teacherPtah = "/apiv2/app/teacher/info/updateTeacherSex")
    @POST("/")
    Observable<UserInfo> updateSex(@Body RequestBody body);

    /**
     * Uses the /api/account prefix, unlike the /apiv2 routes elsewhere in this interface.
     */
    @POST("/api/account/feedback")
    Observable<String> submitFeedback(@Body RequestBody body);

    @RolePaths(studentPtah = "/apiv2/app/student/info/updateImage",
            teacherPtah = "/apiv2/app/teacher/info/updateImage")
    @POST("/")
    Observable<UserInfo> updateImage(@Body RequestBody body);

    @POST("/apiv2/app/account/cancel")
    Observable<String> cancelAccount(@Body RequestBody body);
}

/*
 * Teacher-side HTTP calls declared as a Retrofit interface. Each method maps to one GET or POST
 * and returns an RxJava Observable, which the caller subscribes to in order to run the request.
 * Paths starting with a slash resolve against the root of the configured base URL. Absolute URLs
 * go to their own host whatever the base URL is. Methods with an @Url parameter take their full
 * address from the caller at call time. POST bodies arrive as ready-built RequestBody objects, so
 * callers decide whether the payload is JSON or form data.
 */
package cn.alnora.learning.teacher.api.remote;

import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.jgy.ChangeTaskTimeBean;
import cn.alnora.commonsdk.entity.jgy.ClassCodeBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHistoryClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeInfoBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherTaskItemBean;
import cn.alnora.commonsdk.entity.msg.MsgBean;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.entity.msg.MsgResult;
import cn.alnora.commonsdk.net.annotation.RolePaths;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassStudyResultInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTaskCompleteDetail;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermOfStatisticRule;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermSettingBean;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassYearTerm;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.GetClassDailyResult;
import cn.alnora.learning.teacher.mvvm.model.entity.SchoolAllClassBean;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreSpreadDeatil;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;
import cn.alnora.learning.teacher.mvvm.model.entity.TeacherInfoDetail;
import cn.alnora.learning.teacher.mvvm.model.entity.TermResultStatus;
import cn.alnora.learning.teacher.mvvm.model.entity.TotalTaskInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.TutorialsUnitPerformance;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface TeacherApi {

    /**
     * No query or body is sent, so the response depends only on this fixed path and on anything
     * the shared client adds to every request.
     */
    @GET("/apiv2/app/teacher/notice/getNoticeTypeRedPoint")
    Observable<MsgRedDotBean> getNoticeTypeRedPoint();

    /**
     * The whole address comes from the caller. A relative string is resolved against the base URL,
     * while an absolute one replaces it completely.
     */
    @GET
    Observable<TeacherHomeInfoBean> getTeacherHomeInfo(@Url String url);

    /**
     * endTime is written into the query as its decimal digits. Nothing here converts units, so the
     * caller must already send the unit the server expects.
     */
    @GET("/apiv2/app/teacher/assignment/editAssignmentEndTimeByAssignmentId")
    Observable<String> editAssignmentEndTime(@Query("assignmentId") String assignmentId,
                                             @Query("endTime") long endTime);

    @GET
    Observable<ClassCodeBean> getClassCode(@Url String url, @Query("classId") String classId);

    /**
     * Sends the same query names as editAssignmentEndTime, but the address is supplied by the
     * caller and the result is decoded as ChangeTaskTimeBean rather than a string.
     */
    @GET
    Observable<ChangeTaskTimeBean> getChangeTaskTime(@Url String url, @Query("assignmentId") String assignmentId, @Query("endTime") long endTime);

    /**
     * The full URL in the annotation sends this request to that host even when the base URL points
     * elsewhere. The three arguments become the courseId, stuId and unitId query parameters.
     */
    @GET("https://teaching.example/tm/answerAnalysis/studentDetail/unitTaskStudyRecord")
    Observable<TutorialsUnitPerformance> getStudentUnitTaskStudyRecord(@Query("courseId") String courseId,
                                                                      @Query("stuId") String stuId,
                                                                      @Query("unitId") String unitId);

    /**
     * Retrofit writes needDuration into the query as the text true or false.
     */
    @GET
    Observable<ClassTaskCompleteDetail> getClassTaskCompleteDetail(@Url String url, @Query("courseId") String courseId,
                                                                  @Query("classId") String classId,
                                                                  @Query("needDuration") boolean needDuration);

    /**
     * The caller builds the whole request payload into the RequestBody. The response list is
     * decoded into TeacherTaskItemBean items.
     */
    @POST
    Observable<List<TeacherTaskItemBean>> getUnitPlan(@Url String url, @Body RequestBody body);

    /**
     * Retrofit throws IllegalArgumentException when a query map holds a null key or null value, so
     * callers must remove empty entries first. Every other value is sent using its toString form.
     */
    @GET("/apiv2/app/student/notice/getAssignmentNoticeList")
    Observable<MsgResult> getStudentAssignmentNoticeList(@QueryMap HashMap<String, Object> params);

    @POST("/apiv2/app/teacher/class/setClassIsHide")
    Observable<String> setClassIsHide(@Body RequestBody body);

    @GET("/apiv2/app/teacher/info/index")
    Observable<TeacherInfoDetail> getTeacherInfo();

    @GET("/apiv2/app/common/getClassQRCode")
    Observable<String> getClassQrCode(@Query("classId") String classId);

    @GET("https://teaching.example/tm/answerAnalysis/classDetail/unitTaskSituationList")
    Observable<TutorialsUnitPerformance> getClassUnitTaskSituationList(@Query("courseId") String courseId,
                                                                      @Query("unitId") String unitId);

    /**
     * A general POST helper that accepts any address and body and returns the response as a string
     * for the caller to parse.
     */
    @POST
    Observable<String> postForString(@Url String url, @Body RequestBody body);

    /**
     * 路径由 RolePaths 按学生/教师角色决定
     */
    @RolePaths(studentPtah = "/apiv2/app/student/notice/getNoticeDetailById", teacherPtah = "/apiv2/app/teacher/notice/getNoticeDetail")
    @GET("/")
    Observable<MsgBean> getNoticeDetailById(@QueryMap HashMap<String, Object> params);

    @POST("/apiv2/app/teacher/assignment/editAssignmentStructureByAssignmentId")
    Observable<String> editAssignmentStructure(@Body RequestBody body);

    @GET("/apiv2/app/teacher/class/getClassListByUser")
    Observable<List<PublishTargetClassItemBean>> getClassListByUser();

    /**
     * This method and getCreateTermNo both decode into CurrentTermInfo. getHistoryTermByClass
     * returns only the nested Term records.
     */
    @GET("/apiv2/app/teacher/term/getValidTermByClass")
    Observable<CurrentTermInfo> getValidTermByClass(@Query("classId") String classId);

    @GET
    Observable<SchoolAllClassBean> getAllClassListBySchool(@Url String url, @Query("searchKey") String searchKey);

    @POST
    Observable<String> getInsertClassActivity(@Url String url, @Body RequestBody body);

    @GET("/apiv2/app/student/notice/getClassNoticeList")
    Observable<MsgResult> getStudentClassNotice(@QueryMap HashMap<String, Object> params);

    @POST("/apiv2/app/teacher/score/useRulesToClass")
    Observable<String> useRulesToClass(@Body RequestBody body);

    @GET("/apiv2/app/teacher/term/getCreateOfTermNo")
    Observable<CurrentTermInfo> getCreateTermNo(@Query("classId") String classId);

    @GET
    Observable<TeacherHomeItemBean> getTeacherCurrentCourseButton(@Url String url, @Query("classCourseId") String classCourseId);

    @POST
    Observable<String> editInsertActivity(@Url String url, @Body RequestBody body);

    @GET("/apiv2/app/teacher/notice/getTeacherPublishedNotice")
    Observable<MsgResult> getTeacherPublishedNotice(@QueryMap HashMap<String, Object> params);

    @POST("/apiv2/app/teacher/class/setAutonomyJoinClass")
    Observable<ClassInfoDetail> setAutonomyJoinClass(@Body RequestBody body);

    /**
     * Each Term in this list carries the year, termNo, startTime and endTime that TermHistoryItem
     * formats into one row.
     */
    @GET("/apiv2/app/teacher/term/getHistoryTermByClass")
    Observable<List<CurrentTermInfo.Term>> getHistoryTermByClass(@Query("classId") String classId);

    @GET("https://teaching.example/tm/answerAnalysis/studentDetail/unitStudyRecord")
    Observable<TutorialsPerformance> getStudentUnitStudyRecord(@Query("courseId") String courseId,
                                                              @Query("stuId") String stuId);

    /**
     * An untyped version of postForString. The converter picks the concrete runtime type of the
     * result, so callers must check that type before casting.
     */
    @POST
    Observable<Object> postForObject(@Url String url, @Body RequestBody params);

    /**
     * Uses the same path and the same query map as getStudentAssignmentNoticeList, under a
     * different method name.
     */
    @GET("/apiv2/app/student/notice/getAssignmentNoticeList")
    Observable<MsgResult> getAssignmentNoticeList(@QueryMap HashMap<String, Object> params);

    @POST("/apiv2/app/teacher/notice/publishNoticeByTeacher")
    Observable<String> publicNotice(@Body RequestBody params);

    /**
     * The result is decoded as a bare Integer rather than a wrapper object, so the server's
     * meaning for each number is the only contract.
     */
    @GET("/apiv2/app/teacher/term/checkClassTerm")
    Observable<Integer> checkClassTerm(@Query("classId") String classId);

    /**
     * Unlike getScoreList, which sends only termId, this call is keyed by classCourseId at an
     * address the caller chooses, yet it decodes into the same ClassPerformanceItemBean list.
     */
    @GET
    Observable<List<ClassPerformanceItemBean>> getClassPerformanceList(@Url String url, @Query("classCourseId") String classCourseId);

    @POST
    Observable<String> saveCoursePlanTemplate(@Url String url, @Body RequestBody body);

    /**
     * 路径由 RolePaths 按学生/教师角色决定
     */
    @RolePaths(studentPtah = "/apiv2/app/student/notice/getSchoolNoticeList", teacherPtah = "/apiv2/app/teacher/notice/getSchoolNoticeList")
    @GET("/")
    Observable<MsgResult> getSchoolNoticeList(@QueryMap HashMap<String, Object> params);

    @POST("/apiv2/app/teacher/term/updateClassTerm")
    Observable<String> updateClassTerm(@Body RequestBody body);

    @GET
    Observable<List<TeacherHistoryClassItemBean>> getHistoryClasses(@Url String url);

    @GET
    Observable<ClassTermSettingBean> getClassTermSetting(@Url String url, @Query("classCourseId") String classCourseId);

    /**
     * Each key of the response object becomes a map key, and its value is decoded as one
     * TeacherTaskItemBean.
     */
    @POST
    Observable<HashMap<String, TeacherTaskItemBean>> getTaskItemMap(@Url String url, @Body RequestBody body);

    /**
     * 路径由 RolePaths 按学生/教师角色决定
     */
    @RolePaths(studentPtah = "/apiv2/app/student/notice/getSystemNoticeList", teacherPtah = "/apiv2/app/teacher/notice/getNoticeListByTeacher")
    @GET("/")
    Observable<MsgResult> getSystemNoticeList(@QueryMap HashMap<String, Object> params);

    /**
     * The POST returns a list of ClassTermOfStatisticRule, so the caller receives that result in
     * the same round trip as the save.
     */
    @POST("/apiv2/app/teacher/score/saveScoreRuleByTerm")
    Observable<List<ClassTermOfStatisticRule>> saveScoreRuleByTerm(@Body RequestBody body);

    /**
     * The path mentions the class, but only termId is sent. getScoreRuleByTerm, getScoreList and
     * getScoreDistributionByClass likewise take termId alone.
     */
    @GET("/apiv2/app/teacher/score/getScoreCalculateStatusByClassAndTerm")
    Observable<TermResultStatus> getScoreCalculateStatus(@Query("termId") String termId);

    /**
     * 获取 发布对象班级
     */
    @GET
    Observable<PublishTargetClassBean> getCourseTargetClasses(@Url String url, @Query("courseId") String courseId);

    /**
     * The caller supplies both the address and the payload. The reply is returned as a raw string.
     */
    @POST
    Observable<String> deploy(@Url String url, @Body RequestBody body);

    @POST
    Observable<ClassStudyResultInfo> getClassStudyResult(@Url String url, @Body RequestBody body);

    @GET("/apiv2/app/teacher/class/getClassEditInfo")
    Observable<ClassInfoDetail> getClassEditInfo(@Query("classId") String classId);

    /**
     * Shares ClassInfoDetail with getClassEditInfo and setAutonomyJoinClass, but here the caller
     * chooses the address.
     */
    @GET
    Observable<ClassInfoDetail> getClassInfo(@Url String url, @Query("classId") String classId);

    @POST
    Observable<GetClassDailyResult> postForClassDaily(@Url String url, @Body RequestBody body);

    /**
     * Together with updateClassTerm, this endpoint takes a caller-built body and returns only a
     * string, so the caller must reload terms through getAllTermByClass or getValidTermByClass to
     * see any change.
     */
    @POST("/apiv2/app/teacher/term/addClassTerm")
    Observable<String> addClassTerm(@Body RequestBody body);

    /**
     * An absolute URL on a separate host, like the other answer-analysis queries. Only courseId is
     * sent, so the result covers every unit of that course.
     */
    @GET("https://teaching.example/tm/answerAnalysis/classDetail/unitSituationList")
    Observable<TutorialsPerformance> getClassUnitSituationList(@Query("courseId") String courseId);

    @GET
    Observable<String> getCourseStructure(@Url String url, @Query("courseId") String courseId);

    @POST
    Observable<String> setGroupNotify(@Url String url, @Body RequestBody body);

    @POST("/apiv2/app/teacher/assignment/publishAssignment")
    Observable<String> publishAssignment(@Body RequestBody body);

    /**
     * Classes are looked up by courseId alone and decoded into ClassInfo items.
     */
    @GET("/apiv2/app/teacher/term/getClassesWhenPublishAssignment")
    Observable<List<ClassInfo>> getClassesWhenPublishAssignment(@Query("courseId") String courseId);

    @GET("/apiv2/app/teacher/assignment/getAllAssignmentByClass")
    Observable<TotalTaskInfo> getAllAssignmentByClass(@Query("classId") String classId);

    /**
     * Takes no query parameters, unlike getCourseTargetClasses, which decodes into the same
     * PublishTargetClassBean and adds a courseId.
     */
    @GET
    Observable<PublishTargetClassBean> getPublishTargetClass(@Url String url);

    @GET("/apiv2/app/teacher/score/getScoreRuleByTerm")
    Observable<ScoreStatisticRule> getScoreRuleByTerm(@Query("termId") String termId);

    @GET("/apiv2/app/teacher/score/getScoreListByClassIdAndTermId")
    Observable<List<ClassPerformanceItemBean>> getScoreList(@Query("termId") String termId);

    /**
     * 获取 课程详情
     */
    @GET("/apiv2/app/teacher/resources/course/getCourseDetailByTeacher")
    Observable<CommonCourseBean> getCourseDetailByTeacher(@Query("courseId") String courseId);

    @GET("/apiv2/app/teacher/term/getAllTermByClass")
    Observable<List<ClassYearTerm>> getAllTermByClass(@Query("classId") String classId);

    /**
     * The result is decoded as a set, so any repeated strings in the response collapse into one
     * entry.
     */
    @GET("/apiv2/app/teacher/assignment/getAssignmentSelectedStructure")
    Observable<Set<String>> getAssignmentSelectedStructure(@Query("assignmentId") String assignmentId);

    /**
     * Returns the same TeacherHomeInfoBean type as getTeacherHomeInfo, and both take their full
     * address from the caller.
     */
    @GET
    Observable<TeacherHomeInfoBean> getTeacherHomeOverview(@Url String url);

    /**
     * Scoped by termId alone, like the other score queries in this interface.
     */
    @GET("/apiv2/app/teacher/score/getScoreDistributionByClass")
    Observable<ScoreSpreadDeatil> getScoreDistributionByClass(@Query("termId") String termId);
}

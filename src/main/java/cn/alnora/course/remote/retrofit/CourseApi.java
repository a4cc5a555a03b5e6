/*
 * Declares the Retrofit endpoints that CourseRepository calls, each returning an RxJava Observable
 * of the parsed response. Most methods take the full URL as an @Url argument, plus a @QueryMap for
 * GET or a @Body RequestBody for POST. Three methods instead fix a path in their @GET annotation,
 * and its leading slash makes Retrofit resolve it from the host root of the base URL, dropping any
 * path the base URL has.
 */
package cn.alnora.course.remote.retrofit;

import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.CommonCourseListBean;
import cn.alnora.commonsdk.entity.book.EnrollData;
import cn.alnora.commonsdk.net.annotation.RolePaths;
import cn.alnora.course.entity.CardRankResult;
import cn.alnora.course.entity.GetAssignmentInfoResult;
import cn.alnora.course.entity.GetAssignmentStatusResult;
import cn.alnora.course.entity.GetCardsResult;
import cn.alnora.course.entity.GetHomeCourseResult;
import cn.alnora.course.entity.LikeGradeResult;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CourseApi {

    /**
     * 获取首页课程
     */
    @POST
    Observable<GetHomeCourseResult> postHomeCourse(@Url String url);

    /**
     * 无类型
     */
    @GET
    Observable<Object> getQueryObject(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * 课程列表
     */
    @POST
    Observable<CommonCourseListBean> postCourseResourceList(@Url String url, @Body RequestBody requestBody);

    /**
     * 获取单元结构 JSON
     */
    @GET("/apiv2/app/student/resources/course/getCourseUnitStructureById")
    Observable<String> getCourseUnitStructureJson(@QueryMap HashMap<String, Object> map);

    /**
     * 课程详情
     */
    @GET
    Observable<CommonCourseBean> getCommonCourse(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * 点赞
     */
    @POST
    Observable<LikeGradeResult> postLikeGrade(@Url String url, @Body RequestBody requestBody);

    /**
     * 课程结构（目录）
     */
    @GET("/apiv2/app/student/resources/course/getCourseUnitStructureById")
    Observable<CommonCourseBean> getCourseUnitStructure(@QueryMap HashMap<String, Object> map);

    /**
     * 课程详情
     */
    @GET
    Observable<GetAssignmentInfoResult> getAssignmentInfo(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * 报名学生课程
     */
    @POST
    Observable<EnrollData> postStudentEnroll(@Url String url, @Body RequestBody requestBody);

    /**
     * 获取卡片数据
     */
    @GET("/")
    @RolePaths(
            studentPtah = "/apiv2/app/student/resources/course/getCardGroupByStudentAndCardGroupId",
            teacherPtah = "/apiv2/app/teacher/resources/excisePlan/getCardGroupByTeacherAndId"
    )
    Observable<GetCardsResult> getCards(@QueryMap HashMap<String, Object> map);

    /**
     * 卡片排行
     */
    @GET
    Observable<CardRankResult> getRank(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * 取消点赞
     */
    @POST
    Observable<LikeGradeResult> postLikeCancel(@Url String url, @Body RequestBody requestBody);

    /**
     * 卡片任务排行
     */
    @GET
    Observable<CardRankResult> getTaskRank(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * 报名教师课程
     */
    @POST
    Observable<EnrollData> postTeacherEnroll(@Url String url, @Body RequestBody requestBody);

    /**
     * 练习课程详情
     */
    @GET
    Observable<GetAssignmentInfoResult> getExciseDetail(@Url String url, @QueryMap HashMap<String, Object> map);

    /**
     * 作业状态及排行
     */
    @GET
    Observable<GetAssignmentStatusResult> getAssignmentStatus(@Url String url, @QueryMap HashMap<String, Object> map);
}

/*
 * Declares the Retrofit endpoints of the training module, each returning an RxJava Observable of
 * the decoded reply. Most methods take a full @Url argument, which Retrofit uses in place of a
 * path relative to the base URL. GET calls send ids as query parameters, while POST calls send a
 * prebuilt RequestBody. getRecommendExcises takes no URL and carries role-specific paths in
 * @RolePaths instead.
 */
package cn.alnora.training.net.service.api;

import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;
import cn.alnora.commonsdk.net.annotation.RolePaths;
import cn.alnora.training.constants.TrainingApiPaths;
import cn.alnora.training.mvvm.model.entity.CourseDetail;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainBankListBean;
import cn.alnora.training.mvvm.model.entity.TrainPlanListBean;
import cn.alnora.training.mvvm.model.entity.TrainigPlanStatus;
import cn.alnora.training.mvvm.model.entity.TrainingBankInfo;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TrainingApi {
    @RolePaths(
            teacherPtah = TrainingApiPaths.TEACHER_RECOMMEND_EXCISES_PATH,
            studentPtah = TrainingApiPaths.STUDENT_RECOMMEND_EXCISES_PATH
    )
    @GET("/")
    Observable<List<TaskCard>> getRecommendExcises();

    @GET
    Observable<TrainingBankInfo> getExciseIndexInfo(
            @Url String url
    );

    /**
     * The query parameters are boxed Long, and Retrofit leaves out any query whose value is null.
     */
    @GET
    Observable<TrainingPlanInfo> getPlanIndexInfo(
            @Url String url,
            @Query("listeningTagId") Long listeningTagId,
            @Query("speakingTagId") Long speakingTagId
    );

    @GET
    Observable<CourseDetail> getExerciseResourceDetail(
            @Url String url,
            @Query("exerciseResourceId") String exerciseResourceId
    );

    @GET
    Observable<PublishTargetClassBean> getCanPublishClassCourses(
            @Url String url
    );

    /**
     * Retrofit ignores the parameter name tagList; the tag ids are whatever JSON the caller built
     * into the body.
     */
    @POST
    Observable<TrainBankListBean> getBankResourcesByTag(@Url String link, @Body RequestBody tagList);

    @POST
    Observable<TrainPlanListBean> getPlanResourcesByTag(@Url String link, @Body RequestBody tagList);

    @GET
    Observable<TrainingPlanInfo.TrainingPlan> getExercisePlanById(@Url String link, @Query("planId") String planId);

    /**
     * The reply's JSON object is decoded into a map keyed by its field names.
     */
    @POST
    Observable<Map<String, TrainigPlanStatus>> getResourceStatus(@Url String link, @Body RequestBody body);

    /**
     * The reply is typed as String, so the configured converter decides how the body becomes text.
     */
    @POST
    Observable<String> publishExerciseCourse(@Url String link, @Body RequestBody body);

    @POST
    Observable<String> publishPlanCourse(@Url String link, @Body RequestBody body);
}

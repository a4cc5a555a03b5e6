/*
 * Publishes a training task of one of two kinds, bank or plan. Each method serializes its params
 * object to JSON with JsonUtils, wraps it in a JSON request body and posts it to an absolute URL
 * through the TrainingApi Retrofit service. The server's reply comes back as a String observable,
 * and nothing is sent until it is subscribed.
 */
package cn.alnora.training.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.training.mvvm.model.entity.TrainingBankTaskParams;
import cn.alnora.training.mvvm.model.entity.TrainingPlanTaskParams;

import cn.alnora.training.net.service.api.TrainingApi;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class PublishTaskRepository extends BaseModel {
    public PublishTaskRepository(Application app) {
        super(app);
    }

    public Observable<String> publishBankTask(TrainingBankTaskParams params) {
        RequestBody requestBody = JsonRequestBody.builder()
                .setJson(JsonUtils.toJson(params))
                .build();

        // The URL equals TrainingApiPaths.PUBLISH_EXERCISE_COURSE_URL.
        return repositoryManager.obtainRetrofitService(TrainingApi.class).publishExerciseCourse("https://training-api.example/tm/course/publishExerciseCourse", requestBody);
    }

    public Observable<String> publishPlanTask(TrainingPlanTaskParams params) {
        RequestBody requestBody = JsonRequestBody.builder()
                .setJson(JsonUtils.toJson(params))
                .build();

        // The URL equals TrainingApiPaths.PUBLISH_PLAN_COURSE_URL, and the body is built the same
        // way as for a bank task.
        return repositoryManager.obtainRetrofitService(TrainingApi.class).publishPlanCourse("https://training-api.example/tm/course/publishExercisePlanCourse", requestBody);
    }
}

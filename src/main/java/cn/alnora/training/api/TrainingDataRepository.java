/*
 * Reads training resources: bank and plan resources filtered by tags, one plan by its id, and
 * status data for a set of resources. Each method builds its request, either a JSON body or a
 * query value. It then returns the TrainingApi Retrofit observable for an absolute URL, leaving
 * threading and subscription to the caller.
 */
package cn.alnora.training.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.training.mvvm.model.entity.TrainBankListBean;
import cn.alnora.training.mvvm.model.entity.TrainPlanListBean;
import cn.alnora.training.mvvm.model.entity.TrainigPlanStatus;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;
import cn.alnora.training.mvvm.model.entity.TrainingStatusParams;

import cn.alnora.training.net.service.api.TrainingApi;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class TrainingDataRepository extends BaseModel {
    public TrainingDataRepository(Application application) {
        super(application);
    }

    public Observable<TrainBankListBean> getBankResourcesByTag(List<List<Integer>> tagIdList) {
        // The nested tag list goes into the body under the literal key tagIdList, not
        // TrainingParamKeys.TAGS_LIST, which is spelled tagsList.
        RequestBody requestBody = JsonRequestBody.builder().put("tagIdList", tagIdList).build();
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getBankResourcesByTag("https://training-api.example/tm/resource/getExerciseResourceListByTag", requestBody);
    }

    public Observable<TrainPlanListBean> getPlanResourcesByTag(List<List<Integer>> tagIdList) {
        // Same body shape as the bank query, but posted to the plan list URL and decoded as
        // TrainPlanListBean.
        RequestBody requestBody = JsonRequestBody.builder().put("tagIdList", tagIdList).build();
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getPlanResourcesByTag("https://training-api.example/tm/resource/getExercisePlanResourceListByTag", requestBody);
    }

    /**
     * planId is sent as a query parameter of a GET, per TrainingApi.getExercisePlanById.
     */
    public Observable<TrainingPlanInfo.TrainingPlan> getPlanById(String planId) {
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getExercisePlanById("https://training-api.example/tm/resource/getExercisePlanById", planId);
    }

    /**
     * Unlike the tag queries, which put a single key, this serializes the whole params object to
     * JSON. The reply is a map from string key to TrainigPlanStatus.
     */
    public Observable<Map<String, TrainigPlanStatus>> getResourceStatus(TrainingStatusParams params) {
        RequestBody requestBody = JsonRequestBody.builder().setJson(JsonUtils.toJson(params)).build();
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getResourceStatus("https://training-api.example/tm/data/getExternalDataByResourceList", requestBody);
    }
}

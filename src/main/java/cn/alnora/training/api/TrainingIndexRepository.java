/*
 * Loads the training home data: the bank index, recommended task cards, the plan index for a
 * listening and a speaking tag, and the detail of one bank resource. Each method only obtains the
 * TrainingApi Retrofit service and returns its observable.
 */
package cn.alnora.training.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.training.mvvm.model.entity.CourseDetail;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingBankInfo;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;

import cn.alnora.training.net.service.api.TrainingApi;

import io.reactivex.Observable;

import java.util.List;

public class TrainingIndexRepository extends BaseModel {
    public TrainingIndexRepository(Application application) {
        super(application);
    }

    public Observable<TrainingBankInfo> getBankIndexInfo() {
        return repositoryManager.obtainRetrofitService(TrainingApi.class).getExciseIndexInfo("https://training-api.example/tm/resource/getExciseIndexInfo");
    }

    public Observable<List<TaskCard>> getTaskCards() {
        // This is the only call here that passes no URL; TrainingApi gives getRecommendExcises a
        // teacher path and a student path through @RolePaths.
        return repositoryManager.obtainRetrofitService(TrainingApi.class).getRecommendExcises();
    }

    public Observable<TrainingPlanInfo> getPlanIndexInfo(long listeningTagId, long speakingTagId) {
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getPlanIndexInfo("https://training-api.example/tm/resource/getExcisePlanIndexInfo", listeningTagId, speakingTagId);
    }

    public Observable<CourseDetail> getBankDetail(String exerciseResourceId) {
        return repositoryManager.obtainRetrofitService(TrainingApi.class)
                .getExerciseResourceDetail("https://training-api.example/tm/resource/getExerciseResourceDetail", exerciseResourceId);
    }
}

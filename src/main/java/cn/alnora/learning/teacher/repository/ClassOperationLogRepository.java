/*
 * Loads a teacher's operation log for a class by posting a GetClassDailyParams object to the
 * absolute log endpoint and returning a GetClassDailyResult.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.teacher.constants.ApiUrls;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.GetClassDailyParams;
import cn.alnora.learning.teacher.mvvm.model.entity.GetClassDailyResult;

import io.reactivex.Observable;

/**
 * 老师工作记录 Repository
 */
public class ClassOperationLogRepository extends BaseModel {

    public ClassOperationLogRepository(Application application) {
        super(application);
    }

    public Observable<GetClassDailyResult> getClassOperationLogs(GetClassDailyParams params) {
        // The body is built from the JSON form of params via putAll, so the keys sent follow the
        // serialized field names of GetClassDailyParams, not RequestParamKeys.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).postForClassDaily(ApiUrls.TEACHER_OPERATION_LOG, JsonRequestBody.builder().putAll(JsonUtils.toJson(params)).build());
    }
}

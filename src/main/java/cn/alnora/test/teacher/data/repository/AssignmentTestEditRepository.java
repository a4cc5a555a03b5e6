/*
 * Sends a homework edit by turning an AssignmentTestEditParams object into a map with JsonUtils
 * and copying it into the body for the edit call.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestEditParams;

import io.reactivex.Observable;

public class AssignmentTestEditRepository extends BaseModel {
    public AssignmentTestEditRepository(Application application) {
        super(application);
    }

    /**
     * Whatever keys JsonUtils.toMap produces from params become the request keys; nothing is added
     * or renamed here.
     */
    public Observable<String> editHomework(AssignmentTestEditParams params) {
        return repositoryManager.obtainService(AssignmentTestApi.class).editHomework(JsonRequestBody.builder()
                .putAll(JsonUtils.toMap(params))
                .build());
    }
}

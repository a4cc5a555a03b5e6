/*
 * Class-setting requests: leaving a class, and switching whether members may join or quit on their
 * own. Each builds a JSON body with the class id under classId and posts it to a full URL from
 * ApiPaths through a generic UserApi method.
 */
package cn.alnora.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.my.constants.ApiPaths;
import cn.alnora.my.constants.ModifyParamKeys;
import cn.alnora.my.api.user.UserApi;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import io.reactivex.Observable;

public class AutonomyClassViewModel extends BaseModel {
    public AutonomyClassViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The code argument is sent under the classId key.
     */
    public Observable<String> unbindClass(String code){
        return repositoryManager.obtainService(UserApi.class).postCommand(ApiPaths.UNBIND_USER_TO_CLASS_PATH,
                JsonRequestBody.builder().put(ModifyParamKeys.CLASS_ID_KEY,code).build());
    }
    
    /**
     * Sends classId, className, updateTime and autoJoin together. The reply is parsed as a
     * GetClassDetailResult, so the caller gets the class state back after the change.
     */
    public Observable<GetClassDetailResult> setAutonomyJoin(String code,String name,boolean joined,long updateTime){
        return repositoryManager.obtainService(UserApi.class).postForClassDetail(ApiPaths.SET_AUTONOMY_JOIN_CLASS_URL,
                JsonRequestBody.builder()
            .put(ModifyParamKeys.CLASS_ID_KEY,code)
            .put("className",name)
            .put("updateTime",updateTime)
            .put("autoJoin",Boolean.valueOf(joined)).build());
    }
    
    /**
     * Same body shape as setAutonomyJoin, but the flag goes under autoQuit; the parameter named
     * joined carries the quit setting.
     */
    public Observable<GetClassDetailResult> setAutonomyQuit(String code,String name,boolean joined,long updateTime){
        return repositoryManager.obtainService(UserApi.class).postForClassDetail(ApiPaths.SET_AUTONOMY_QUIT_CLASS_URL,
                JsonRequestBody.builder()
            .put(ModifyParamKeys.CLASS_ID_KEY,code)
            .put("className",name)
            .put("updateTime",updateTime)
            .put("autoQuit",Boolean.valueOf(joined)).build());
    }
}

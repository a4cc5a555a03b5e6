/*
 * Class and score requests. Each method gets UserApi from repositoryManager and passes it a full
 * URL from ApiPaths plus an id, a code or a body. It returns an Observable for the caller to
 * subscribe to and gives no fallback if the request fails.
 */
package cn.alnora.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.FormRequestBody;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.my.constants.ApiPaths;
import cn.alnora.my.constants.ModifyParamKeys;
import cn.alnora.my.api.user.UserApi;
import cn.alnora.my.mvvm.model.entity.GetAllScoreByStudentResult;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.model.entity.GetClassesByStudentResult;

import io.reactivex.Observable;

import java.util.List;

public class ClassViewModel extends BaseModel {
    public ClassViewModel(@NonNull Application application) {
        super(application);
    }

    public Observable<GetClassDetailResult> getClassDetail(String classId){
        return repositoryManager.obtainService(UserApi.class).getClassDetail(ApiPaths.CLASS_DETAIL_URL,classId);
    }

    public Observable<GetClassDetailResult> getClassDetailByCode(String code){
        return repositoryManager.obtainService(UserApi.class).getClassDetailByCode(ApiPaths.CLASS_DETAIL_BY_CODE_URL,code);
    }

    public Observable<GetClassDetailResult> getClassEditInfo(String classId){
        // Reuses getClassDetail with the edit-info URL, so the edit view gets the same
        // GetClassDetailResult shape as the detail view.
        return repositoryManager.obtainService(UserApi.class).getClassDetail(ApiPaths.CLASS_EDIT_INFO_URL,classId);
    }

    public Observable<List<GetClassDetailResult.ClassMemberBean>> getClassMembers(String classId){
        // No URL is passed here, so the address is fixed inside UserApi.
        return repositoryManager.obtainService(UserApi.class).getStudentListByClassId(classId);
    }

    public Observable<String> addUserToClass(String code){
        // Joining by code goes through queryClassByCode with the add-user URL, and the reply is a
        // plain string.
        return repositoryManager.obtainService(UserApi.class).queryClassByCode(ApiPaths.ADD_USER_TO_CLASS_URL,code);
    }

    public Observable<String> unbindUserFromClass(String classId){
        return repositoryManager.obtainService(UserApi.class).postCommand(ApiPaths.UNBIND_USER_FROM_CLASS_URL,
                JsonRequestBody.builder().put(ModifyParamKeys.CLASS_ID_KEY,classId).build());
    }

    public Observable<GetAllScoreByStudentResult> getAllScores(){
        // Sends an empty form body, so the server picks the scores without any parameter from this
        // call.
        return repositoryManager.obtainService(UserApi.class).getAllScoreByStudent(ApiPaths.ALL_SCORE_BY_STUDENT_URL, FormRequestBody.builder().build());
    }
    
    public Observable<GetClassesByStudentResult> getClassesByStudent(){
        return repositoryManager.obtainService(UserApi.class).getClassesByStudent(ApiPaths.CLASSES_BY_STUDENT_URL);
    }

    /**
     * Posts a JSON body holding exactly one pair to any URL. For example, requestWithParams(url,
     * "classId", "42") sends a body whose only entry is classId with the value 42.
     */
    public Observable<String> requestWithParams(String url, String paramKey,String paramValue){
        return repositoryManager.obtainService(UserApi.class).postRequestString(url, JsonRequestBody.builder().put(paramKey,paramValue).build());
    }
}

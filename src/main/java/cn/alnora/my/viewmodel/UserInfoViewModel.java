/*
 * Profile requests on UserApi. Five updates each send a one-key JSON body and return the changed
 * UserInfo. Three reads send an empty form body: the simple info, the edit info and the
 * permission-card expiry. Every call returns an Observable, and nothing here checks the values
 * passed in.
 */
package cn.alnora.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.FormRequestBody;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.my.constants.ApiPaths;
import cn.alnora.my.constants.ModifyParamKeys;
import cn.alnora.my.api.user.UserApi;
import cn.alnora.my.mvvm.model.entity.GetStudyCardHistoryResult;
import cn.alnora.my.mvvm.model.entity.GetUserEditInfoResult;
import cn.alnora.my.mvvm.model.entity.GetUserSimpleInfoResult;

import io.reactivex.Observable;

public class UserInfoViewModel extends BaseModel {
    public UserInfoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The sex value is sent as an int under the sex key, unchanged.
     */
    public Observable<UserInfo> updateSex(int sex){
        return repositoryManager.obtainService(UserApi.class).updateSex(
                JsonRequestBody.builder().put(ModifyParamKeys.SEX_KEY,sex).build());
    }

    /**
     * Sends the image address under imgUrl, so the image must already be stored somewhere that
     * address points to.
     */
    public Observable<UserInfo> updateImage(String image){
        return repositoryManager.obtainService(UserApi.class).updateImage(
                JsonRequestBody.builder().put(ModifyParamKeys.IMG_URL_KEY,image).build());
    }

    public Observable<UserInfo> updateNickName(String nickName){
        return repositoryManager.obtainService(UserApi.class).updateNickName(
                JsonRequestBody.builder().put(ModifyParamKeys.NICK_NAME_KEY,nickName).build());
    }

    public Observable<UserInfo> updatePhone(String phone){
        // The phone string is sent as given, with no format check here.
        return repositoryManager.obtainService(UserApi.class).updatePhone(
                JsonRequestBody.builder().put(ModifyParamKeys.PHONE_KEY,phone).build());
    }

    public Observable<UserInfo> updateEmail(String email){
        return repositoryManager.obtainService(UserApi.class).updateEmail(
                JsonRequestBody.builder().put(ModifyParamKeys.EMAIL_KEY,email).build());
    }

    public Observable<GetUserSimpleInfoResult> getUserSimpleInfo(){
        // Sends an empty form body, to the student or the teacher path by role.
        UserApi api = repositoryManager.obtainService(UserApi.class);
        return UserSession.isTeacher() ? api.getTeacherSimpleInfo(FormRequestBody.builder().build())
                : api.getStudentSimpleInfo(FormRequestBody.builder().build());
    }
    
    public Observable<GetStudyCardHistoryResult> getPermissionCardExpire(){
        // The expiry lookup uses getStudyCardHistory with the expiry URL, so its reply is read as
        // a GetStudyCardHistoryResult.
        return repositoryManager.obtainService(UserApi.class).getStudyCardHistory(ApiPaths.PERMISSION_CARD_EXPIRE_URL,FormRequestBody.builder().build());
    }
    
    public Observable<GetUserEditInfoResult> getUserEditInfo() {
        // Unlike getUserSimpleInfo, there is no role check here: one UserApi method serves both
        // students and teachers.
        return repositoryManager.obtainService(UserApi.class).getUserEditInfo(FormRequestBody.builder().build());
    }
    
}

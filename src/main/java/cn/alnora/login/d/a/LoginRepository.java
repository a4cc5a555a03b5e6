/*
 * Wraps the LoginApi calls needed after SSO sign-in: grade ids, the school list and binding the
 * SSO account to a school and role. Each method fetches the service from repositoryManager and
 * returns its Observable unchanged.
 */
package cn.alnora.login.d.a;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.login.d.a.d.b.LoginApi;
import cn.alnora.login.mvvm.model.entity.SchoolInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

public class LoginRepository extends BaseModel {

    public LoginRepository(Application application) {
        super(application);
    }

    public Observable<List<Integer>> getGradeIds() {
        // Posts an empty JSON body; the reply is decoded straight into a list of integer ids.
        return repositoryManager.obtainRetrofitService(LoginApi.class).getGrades(JsonRequestBody.builder().build());
    }

    public Observable<SchoolInfo> getAllSchools() {
        return repositoryManager.obtainRetrofitService(LoginApi.class).getAllSchool();
    }

    /**
     * Argument-to-key mapping: schoolId goes to appSchId, schoolName to name, chooseRoleCode to
     * code and status to roleType.
     */
    public Observable<UserInfo> bindSsoUser(long schoolId, String schoolName, String chooseRoleCode, int chooseRoleIndex, int status) {
        RequestBody body = JsonRequestBody.builder()
                .add("appSchId", schoolId)
                .add("name", schoolName)
                .add("code", chooseRoleCode)
                .add("roleType", status)
                .build();
        return repositoryManager.obtainRetrofitService(LoginApi.class).bindSsoToUser(body);
    }
}

/*
 * Sends account registration to the SSO register URL through LoginApi and returns the resulting
 * TicketInfo Observable unchanged.
 */
package cn.alnora.login.d.a;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.login.d.a.d.b.LoginApi;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class RegisterRepository extends BaseModel {

    public RegisterRepository(Application application) {
        super(application);
    }

    /**
     * The username value fills both the username and phone keys. linkType is always the string
     * "0", and source is the same fixed service address the login calls send.
     */
    public Observable<TicketInfo> register(String username, String verifyCode, String nickname, String password) {
        RequestBody body = JsonRequestBody.builder()
                .add("username", username)
                .add("password", password)
                .add("nickname", nickname)
                .add("phone", username)
                .add("code", verifyCode)
                .add("linkType", "0")
                .add("source", "https://service.vendor.example")
                .build();
        return repositoryManager.obtainRetrofitService(LoginApi.class).register(body);
    }
}

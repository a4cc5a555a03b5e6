/*
 * Builds JSON request bodies for account sign-in and sends them through the LoginApi service that
 * repositoryManager, inherited from BaseModel, hands out. Both login variants post to the same SSO
 * login URL and yield a TicketInfo. getUserInfo posts an empty body to the app's own login path
 * and yields a UserInfo.
 */
package cn.alnora.login.d.a;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.login.d.a.d.b.LoginApi;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class AccountRepository extends BaseModel {

    public AccountRepository(Application application) {
        super(application);
    }

    /**
     * Captcha login sends the typed captcha as captchaCode and the encoded value under the key
     * encodeCaptha, along with the fixed service address.
     */
    public Observable<TicketInfo> loginWithCaptcha(String username, String password, String captcha, String encodeCaptcha) {
        RequestBody body = JsonRequestBody.builder()
                .add("username", username)
                .add("password", password)
                .add("service", "https://service.vendor.example")
                .add("captchaCode", captcha)
                .add("encodeCaptha", encodeCaptcha)
                .build();
        return repositoryManager.obtainRetrofitService(LoginApi.class).loginSso(body);
    }

    /**
     * Slider-verification login sends the same credentials and service address, but the challenge,
     * seccode and validate values replace the captcha fields.
     */
    public Observable<TicketInfo> loginWithSlider(String username, String password, String challenge, String seccode, String validate) {
        RequestBody body = JsonRequestBody.builder()
                .add("username", username)
                .add("password", password)
                .add("service", "https://service.vendor.example")
                .add("challenge", challenge)
                .add("seccode", seccode)
                .add("validate", validate)
                .build();
        return repositoryManager.obtainRetrofitService(LoginApi.class).loginSso(body);
    }

    public Observable<UserInfo> getUserInfo() {
        // The body carries no fields, and the call goes to the relative login path rather than the
        // SSO host.
        return repositoryManager.obtainRetrofitService(LoginApi.class).login(JsonRequestBody.builder().build());
    }

}

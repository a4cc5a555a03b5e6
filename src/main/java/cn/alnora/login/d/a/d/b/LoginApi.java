/*
 * Retrofit declaration of every login-module endpoint; each method returns an RxJava Observable of
 * the decoded reply. All except getAllSchool are POSTs that take a prebuilt RequestBody, and
 * getAllSchool is a GET with no parameters.
 */
package cn.alnora.login.d.a.d.b;

import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.login.c.ApiUrls;
import cn.alnora.login.mvvm.model.entity.SchoolInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LoginApi {

    @POST(ApiUrls.LOGIN_PATH)
    Observable<UserInfo> login(@Body RequestBody body);

    /**
     * Because SSO_LOGIN_URL is absolute, Retrofit ignores the base URL here; the register call
     * works the same way.
     */
    @POST(ApiUrls.SSO_LOGIN_URL)
    Observable<TicketInfo> loginSso(@Body RequestBody ssoBody);

    @POST(ApiUrls.BIND_SSO_PATH)
    Observable<UserInfo> bindSsoToUser(@Body RequestBody body);

    @POST(ApiUrls.GRADES_PATH)
    Observable<List<Integer>> getGrades(@Body RequestBody body);

    @POST(ApiUrls.SSO_REGISTER_URL)
    Observable<TicketInfo> register(@Body RequestBody body);

    @GET(ApiUrls.ALL_SCHOOL_PATH)
    Observable<SchoolInfo> getAllSchool();
}

/*
 * Retrofit declaration of shared HTTP calls. Each method returns an RxJava Observable, and with
 * Retrofit's RxJava adapter the request is sent only when that Observable is subscribed. An
 * address comes one of three ways: an @Url argument given per call, a path starting with "/"
 * resolved against the base URL of the Retrofit instance, or an absolute URL in the annotation
 * that overrides the base. Methods returning ResponseBody hand the open body to the caller, who
 * must read and close it. String, Long and Integer results depend on the converters registered on
 * that Retrofit instance.
 */
package cn.alnora.commonsdk.api.service;

import cn.alnora.commonsdk.entity.AdInfo;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.AuthCode;
import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.GetCodeTypeResult;
import cn.alnora.commonsdk.entity.ImageAuthCode;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.UpToken;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.net.annotation.RolePaths;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 通用的访问接口
 */
public interface CommonApiService {
    /**
     * 课程服务通用接口
     * 不同角色传入不同参数即可
     */
    @POST("/")
    @RolePaths(studentPtah = "/apiv2/app/student/info/checkin",
            teacherPtah = "/apiv2/app/teacher/info/checkin")
    Observable<Integer> checkIn();

    /**
     * 获取用户标签
     */
    @GET
    Observable<UserTagPermission> getUserTagPermission(@Url String url);

    /**
     * 获取公共课程资源
     */
    @GET
    Observable<CommonCourseBean> getCommonCourse(
            @Url String url,
            @Query("resourceId") String resourceId
    );


    /**
     * 获取视频
     */
    @GET
    Observable<ResponseBody> getVideoResource(
            @Url String url,
            @Query("client_id") String clientId,
            @Query("video_id") String videoId
    );


    /**
     * 获取String 字符串
     */
    @GET
    Observable<String> getStringByQuery(@Url String url, @QueryMap HashMap<String, Object> query);


    /**
     * 上报系统信息
     */
    @POST
    Observable<BigDataRecourseProBean> uploadBigData(@Url String url, @Body RequestBody requestBody);


    /**
     * Fixed absolute GET whose response body is returned unread. Retrofit turns each map entry
     * into a query parameter through its string form, and rejects a null key or value with
     * IllegalArgumentException before anything is sent.
     */
    @GET("https://content.learnapp.example/upcstatic/error/mobile_sock.gif")
    Observable<ResponseBody> reportSockError(@QueryMap HashMap<String, Object> query);


    /**
     * The address is absolute, so the base URL is ignored. The caller builds the RequestBody,
     * including its media type, and receives the raw response as a String.
     */
    @POST("https://sso.learnapp.example/sso/1.0/sso/update_mobile")
    Observable<String> updateMobile(@Body RequestBody requestBody);
    /**
     * 获取七牛token
     */
    @GET("/apiv2/app/common/getQiniuUpToken")
    Observable<UpToken> getQiniuUpToken();


    /**
     * 获取音频/视频 流文件
     *
     * @param url 长链接地址
     */
    @Streaming
    @GET()
    Observable<ResponseBody> downloadStream(@Url String url);

    /**
     * 获取ResponseBody 文件
     */
    @GET
    Observable<ResponseBody> getResponseByQuery(@Url String url, @QueryMap HashMap<String, Object> query);

    /**
     * 批量上报系统信息
     */
    @POST
    Observable<BigDataRecourseProBean> uploadBigDataBatch(@Url String url, @Body RequestBody requestBody);


    /**
     * 发送错误日志
     */
    @GET(" https://content.learnapp.example/upcstatic/error/grpc.gif")
    Observable<ResponseBody> reportGrpcError(@QueryMap HashMap<String, Object> query);
    /**
     * 更换邮箱
     */
    @POST("https://sso.learnapp.example/sso/1.0/sso/update_email")
    Observable<String> updateEmail(@Body RequestBody requestBody);

    /**
     * 获取注册验证码
     */
    @GET("https://sso.learnapp.example/sso/5.0/sso/register")
    Observable<GetCodeTypeResult> getRegisterCode();

    /**
     * 获取服务器时间
     * */
    @GET
    Observable<Long> getServerTimeMillis(@Url String url);


    /**
     * 批量获取业务接口信息
     */
    @POST
    Observable<HashMap<String,List<Tag>>> getTags(@Url String url, @Body RequestBody map);

    /**
     * 更换密码
     */
    @POST("https://sso.learnapp.example/sso/1.0/sso/update_password")
    Observable<String> updatePassword(@Body RequestBody requestBody);

    /**
     * 获取未读消息数
     * */
    @POST
    Observable<HashMap<String, BigDataRecourseProBean.NumBean>> getNumBeanMap(@Url String url,@Body RequestBody body);

    /**
     * 全局配置
     * */
    @POST("/apiv2/app/common/configData")
    Observable<AppConfig> getAppConfig(@Body RequestBody requestBody);

    /**
     * Generic POST to any address: both the URL and the body come from the caller. The response is
     * returned as plain text with no model mapping.
     */
    @POST
    Observable<String> postString(@Url String url,@Body RequestBody body);

    /**
     * 获取图片验证码
     */
    @POST("https://sso.learnapp.example/sso/4.0/sso/image_captcha")
    Observable<ImageAuthCode> getImageCaptcha(@Body RequestBody requestBody);

    /**
     * 更换密码获取验证码
     */
    @POST("https://sso.learnapp.example/sso/1.0/sso/update_password_email_code")
    Observable<String> updatePasswordEmailCode(@Body RequestBody requestBody);

    /**
     * 获取服务器时间
     */
    @POST("https://sso.learnapp.example/sso/3.0/sso/server_time")
    Observable<AuthCode> getServerTime(@Body RequestBody requestBody);


    /**
     * 获取首页广告
     */
    @POST("/apiv2/app/student/api/basic/ad")
    Observable<AdInfo> getBasicAd(@Body RequestBody requestBody);

    /**
     * 更换密码获取验证码
     */
    @POST("https://sso.learnapp.example/sso/1.0/sso/update_password_phone_code")
    Observable<String> updatePasswordPhoneCode(@Body RequestBody requestBody);


    /**
     * 检验APP版本信息
     */
    @POST("/api/basic/check-update")
    Observable<String> checkUpdate(@Body RequestBody requestBody);

    /**
     * 获取 totpkey
     */
    @POST("https://sso.learnapp.example/sso/3.0/sso/totp_key")
    Observable<AuthCode> getTotpKey(@Body RequestBody requestBody);

    /**
     * 获取资源七牛token
     */
    @POST("/apiv2/app/common/getCourseQiniuUpToken")
    Observable<UpToken> getCourseQiniuUpToken(@Body RequestBody requestBody);

}

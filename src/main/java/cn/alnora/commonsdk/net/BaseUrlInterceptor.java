/*
 * Redirects Retrofit calls to another scheme, host and port when their service method carries a
 * BaseUrl annotation. Each request's Invocation tag leads to the interface method. The annotated
 * base path is then put in front of the original path, and the query is kept.
 */
package cn.alnora.commonsdk.net;

import android.text.TextUtils;

import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.net.annotation.BaseUrl;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

/**
 * 动态替换baseUrl 的interceptor
 * {@link BaseUrl} 中为baseUrl
 */

public class BaseUrlInterceptor implements Interceptor {
    private final static String TAG = "l";

    /**
     * Returns the first BaseUrl among the method's annotations, or null when the array is empty or
     * missing; each annotation checked is logged at verbose level.
     */
    private BaseUrl findBaseUrlAnnotation(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return null;
        }
        for (int i = 0; i < annotations.length; i++) {
            Annotation annotation = annotations[i];
            LogUtils.verboseWithTag(TAG, " annotation : " + annotation.toString());
            if (annotation instanceof BaseUrl) {
                return (BaseUrl) annotation;
            }
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        HttpUrl originalHttpUrl = original.url();
        String urlString = originalHttpUrl.toString();
        //获取retrofit 中的定义的方法
        Invocation invocation = chain.request().tag(Invocation.class);
        // Only requests built by Retrofit carry an Invocation tag; requests made directly with
        // OkHttp have none and are forwarded unchanged.
        if (invocation == null) {
            return chain.proceed(original);
        }
        //这里的method 是定义的服务接口中的方法
        Method method = invocation.method();
        BaseUrl baseUrl = findBaseUrlAnnotation(method.getAnnotations());
        if (baseUrl == null) {
            return chain.proceed(original);
        }
        String url = baseUrl.baseUrl();
        // An annotation with an empty value fails the call with ChecksumException code 101.
        if (TextUtils.isEmpty(url)) {
            throw new ChecksumException(" new base url can not be empty ", ErrorReporter.ERROR_CODE_101);
        }
        HttpUrl newBaseUrl = HttpUrl.parse(url);
        // The base path loses one trailing slash before the original path is appended: base path
        // "/api/" and request path "/user/info" give "/api/user/info". The port comes from the
        // parsed base, so an https base without a port gives 443.
        HttpUrl newUrl = originalHttpUrl
                .newBuilder()
                .scheme(newBaseUrl.scheme())
                .host(newBaseUrl.host())
                .port(newBaseUrl.port())
                .encodedPath(newBaseUrl.encodedPath().replaceAll("/$", "") + originalHttpUrl.encodedPath())
                .build();
        LogUtils.verboseWithTag(TAG, " newUrl  : " + newUrl.toString());
        Request newRequest = chain.request()
                .newBuilder()
                .url(newUrl)
                .build();
        return chain.proceed(newRequest);
    }
}

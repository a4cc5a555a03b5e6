/*
 * Swaps the whole request path for a student or teacher path taken from a RolePaths annotation on
 * the Retrofit service method. The role is read from UserSession each time a request runs, so one
 * service call can reach different paths as the session changes. Requests without an Invocation
 * tag or without the annotation are forwarded unchanged.
 */
package cn.alnora.commonsdk.net;

import android.text.TextUtils;

import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.annotation.RolePaths;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

/**
 * 根据注解 {@link RolePaths} 按当前身份替换请求的path
 */

public class RolePathInterceptor implements Interceptor {
    private final static String TAG = "s";

    /**
     * Returns the first RolePaths annotation found, or null when the array is empty or missing;
     * each annotation checked is logged at verbose level.
     */
    private RolePaths findRoleAnnotation(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return null;
        }
        for (int i = 0; i < annotations.length; i++) {
            Annotation annotation = annotations[i];
            LogUtils.verboseWithTag(TAG, " annotation : " + annotation.toString());
            if (annotation instanceof RolePaths) {
                return (RolePaths) annotation;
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
        if (invocation == null) {
            return chain.proceed(original);
        }
        //这里的method 是定义的服务接口中的方法
        Method method = invocation.method();
        RolePaths rolePaths = findRoleAnnotation(method.getAnnotations());
        if (rolePaths == null) {
            return chain.proceed(original);
        }
        String studentPtah = rolePaths.studentPtah();
        String teacherPtah = rolePaths.teacherPtah();
        // Both paths must be set even though only one is used per request; an empty one fails the
        // call with ChecksumException code 101.
        if (TextUtils.isEmpty(studentPtah) || TextUtils.isEmpty(teacherPtah)) {
            throw new ChecksumException(" student ptah and teacher ptah can not be empty ", ErrorReporter.ERROR_CODE_101);
        }
        HttpUrl newUrl;
        UserInfo userInfo = UserSession.getUserInfo();
        // Role types other than 0 use the teacher path; role 0 and a missing user both use the
        // student path.
        if (userInfo != null && userInfo.roleType != 0) {
            // encodedPath replaces the path rather than appending to it: "/placeholder?x=1" with
            // teacher path "/t/list" becomes "/t/list?x=1", and the host is kept.
            newUrl = originalHttpUrl
                    .newBuilder()
                    .encodedPath(teacherPtah)
                    .build();
        } else {
            newUrl = originalHttpUrl
                    .newBuilder()
                    .encodedPath(studentPtah)
                    .build();
        }
        LogUtils.verboseWithTag(TAG, " newUrl  : " + newUrl.toString());
        Request newRequest = chain.request()
                .newBuilder()
                .url(newUrl)
                .build();
        return chain.proceed(newRequest);
    }
}

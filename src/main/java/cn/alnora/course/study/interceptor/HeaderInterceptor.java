/*
 * An OkHttp interceptor that adds three version headers to outgoing requests: a model list, the
 * local server's version info and the app's version code. Requests whose encoded path starts with
 * /sso are passed on unchanged.
 */
package cn.alnora.course.study.interceptor;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.course.study.localserver.LocalServerConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * <p>ClassName:HeaderInterceptor
 * <p>Description:接入层Header请求头拦截器
 */
public class HeaderInterceptor implements Interceptor {
    public static final String MODELS_HEADER_VALUE = "ucontent uex";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // sso 请求不需要填充header
        if (chain.request().url().encodedPath().startsWith("/sso")) {
            return chain.proceed(chain.request());
        } else {
            // header() replaces any existing value with the same name instead of adding a second
            // one, so a header the caller already set is overwritten.
            return chain.proceed(chain.request()
                    .newBuilder()
                    .header("uni-js-ver-models", MODELS_HEADER_VALUE)
                    .header("uni-js-ver", LocalServerConfig.getInstance().getVersionInfo(true, false))
                    .header("uni-client-ver", DeviceUtils.getVersionCode(AppContextHolder.getContext()) + "")
                    .build());
        }
    }
}

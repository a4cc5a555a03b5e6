/*
 * Adds SDK and host app version headers to requests bound for one of the two built-in base URLs,
 * once AICSComponent has a config; any other request goes through unchanged.
 */
package cn.alnora.aics.http;

import cn.alnora.aics.BuildInfo;
import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.constants.UrlConstants;
import cn.alnora.aics.util.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 请求头拦截器
 * 为特定域名的请求添加必要的请求头信息
 */
public class HeaderInterceptor implements Interceptor {
    
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The check is a plain prefix match on the full URL, so a custom baseUrl from setBaseUrl
        // that starts with neither constant gets no headers.
        String url = chain.request().url().toString();
        
        // 只为特定域名添加请求头
        if (!url.startsWith(UrlConstants.BASE_URL) && !url.startsWith(UrlConstants.BASE_URL_DEBUG)) {
            return chain.proceed(chain.request());
        }
        
        // 检查配置是否可用
        if (AICSComponent.getConfig() == null) {
            return chain.proceed(chain.request());
        }
        
        // 添加必要的请求头
        Request request = chain.request().newBuilder()
                .header("u-sv", String.valueOf(BuildInfo.VERSION_CODE))
                .header("u-sn", BuildInfo.VERSION_NAME)
                .header("u-os", "1")
                .header("u-app-v", String.valueOf(AppUtils.getVersionCode(AICSComponent.getApplication())))
                .build();
        
        // header replaces any earlier value of these names, including ones added through
        // HttpRequest.addHeader.
        return chain.proceed(request);
    }
}

/*
 * Lazily builds one OkHttpClient shared by every HttpRequest, with 30 second timeouts, the
 * HeaderInterceptor and, in debug mode, a LoggingInterceptor, then hands the builder to
 * ServerRedirect.apply before building.
 */
package cn.alnora.aics.http;

import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.config.AICSConfig;
import cn.alnora.repository.ServerRedirect;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HTTP 客户端提供器
 * 使用单例模式提供 OkHttpClient 实例
 */
public class HttpClientProvider {
    private static volatile OkHttpClient client;
    
    /**
     * 获取 OkHttpClient 实例
     * 线程安全的单例实现
     * 
     * @return OkHttpClient 实例
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)  // 连接超时时间
                            .writeTimeout(30, TimeUnit.SECONDS)    // 写入超时时间
                            .readTimeout(30, TimeUnit.SECONDS);    // 读取超时时间
                    
                    // 添加请求头拦截器
                    builder.addInterceptor(new HeaderInterceptor());
                    
                    // 添加日志拦截器（仅在调试模式）
                    AICSConfig config = AICSComponent.getConfig();
                    // The debug flag is read only when the client is first created; a later
                    // updateConfig or init does not add or remove the logging interceptor.
                    if (config != null && config.debug) {
                        builder.addInterceptor(new LoggingInterceptor(null, true));
                    }
                    
                    // Assigning the finished client last keeps the volatile field null until it is
                    // fully built, so the unlocked check sees either null or a complete client.
                    client = ServerRedirect.apply(builder).build();
                }
            }
        }
        return client;
    }
}

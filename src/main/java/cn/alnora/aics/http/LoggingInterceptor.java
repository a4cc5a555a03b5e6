/*
 * OkHttp interceptor that forwards every request unchanged and, when enabled, logs one debug line
 * after the response arrives, with the method, URL, status code and elapsed milliseconds.
 */
package cn.alnora.aics.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer (debug builds of the component).
 */
public class LoggingInterceptor implements Interceptor {
    private static final String DEFAULT_TAG = "AICSHttp";

    private final String tag;
    private final boolean enabled;

    public LoggingInterceptor(String tag, boolean enabled) {
        // A null tag falls back to the default.
        this.tag = tag == null ? DEFAULT_TAG : tag;
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // The timing covers the rest of the chain and the network. If proceed throws, nothing is
        // logged and the exception propagates to the caller.
        Response response = chain.proceed(request);
        if (enabled) {
            Log.d(tag, request.method() + " " + request.url() + " -> " + response.code()
                    + " (" + (System.currentTimeMillis() - start) + " ms)");
        }
        return response;
    }
}

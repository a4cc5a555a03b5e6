/*
 * Reports failed HTTP responses from two app hosts to the native log client. intercept lets every
 * request proceed first. For matching hosts it then checks the path against LogStrategyManager's
 * white list and hands the response to logResponse, which returns the same response it was given.
 * The request-side helpers read text bodies into an okio Buffer.
 */
package cn.alnora.commonsdk.net;

import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.log.LogStrategyManager;
import cn.alnora.basicres.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 获取请求信息的
 */

public class LogInterceptor implements Interceptor {

    public final static String TAG = "n";

    /**
     * Maximum number of characters kept from a request body; it is static and public, so a change
     * applies to every instance.
     */
    public static int maxBodyLength = 500;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String url = original.url().toString();
        String encodedPath = original.url().encodedPath();
        // Prefix match on the full URL string; requests to other hosts proceed with no logging.
        if (url.startsWith("https://app.example") || url.startsWith("https://auth.example")) {
            Response response = chain.proceed(original);
            // Each white-list entry is compared as a whole against the encoded path, so "/v1/ping"
            // does not also cover "/v1/ping/x".
            if (LogStrategyManager.getInstance().getWhiteList().contains(encodedPath)) {
                return response;
            }
            return logResponse(response);
        }
        return chain.proceed(original);
    }

    /**
     * Any exception while reading or logging is swallowed so logging never fails the call; the
     * response is returned and its body is left unread.
     */
    private Response logResponse(Response response) {
        try {
            Response newResponse = response.newBuilder().build();
            String requestPath = newResponse.request().url().encodedPath();
            int code = newResponse.code();
            String message = newResponse.message();
            LogUtils.verboseWithTag(TAG, " log local save cede :" + code + " url : " + requestPath);
            //404 不上传
            if (code != 200 && code != 404) {
                JSONObject jobj = new JSONObject();
                jobj.put("url", requestPath);
                jobj.put("message", message);
                LogClient.logMessage(40, String.valueOf(code), jobj.toString(), "native");
            }
        } catch (Exception e) {
        }
        return response;
    }


    /**
     * Sends the method and encoded path to the native log as one line; a text body is read and cut
     * to maxBodyLength characters first.
     */
    private void logRequest(Request request) {
        try {
            String url = request.url().encodedPath();
            String method = request.method();
            RequestBody requestBody = request.body();
            String requestBodyString = null;
            if (requestBody != null) {
                MediaType mediaType = requestBody.contentType();
                if (mediaType != null && isTextMediaType(mediaType)) {
                    requestBodyString = readRequestBody(request);
                    if (requestBodyString.length() > maxBodyLength) {
                        requestBodyString = requestBodyString.substring(0, maxBodyLength);
                    }
                }
            }
            LogClient.logNative("method:" + method + "|url:" + url);
        } catch (Exception e) {
        }
    }

    /**
     * A top-level type of text counts as text, as do the subtypes json, xml, html and webviewhtml:
     * "application/json; charset=utf-8" gives true, "image/png" gives false.
     */
    private boolean isTextMediaType(MediaType mediaType) {
        boolean b;
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            b = true;
        } else {
            if (mediaType.subtype() == null)
                b = false;
            else {
                b = mediaType.subtype().equals("json") ||
                        mediaType.subtype().equals("xml") ||
                        mediaType.subtype().equals("html") ||
                        mediaType.subtype().equals("webviewhtml");
            }
        }
        return b;
    }

    /**
     * writeTo writes the body into an in-memory buffer, which is decoded as UTF-8; an IOException
     * yields a fixed placeholder message instead of being thrown.
     */
    private String readRequestBody(Request request) {
        try {
            Request copy = request.newBuilder().build();
            okio.Buffer buffer = new okio.Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "something error when show requestBody.";
        }
    }

}

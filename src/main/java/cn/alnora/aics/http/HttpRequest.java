/*
 * Wraps a single OkHttp call on the shared client as a fluent builder. Callers set the URL and the
 * body or query parameters, then call buildPost or buildGet, which create the Request.Builder.
 * Last they call execute or enqueue, which add the stored headers and send. That order matters:
 * requestBuilder stays null until a build method runs, and both build methods read url. Query
 * parameters and headers keep insertion order, and a repeated key replaces its earlier value.
 */
package cn.alnora.aics.http;

import cn.alnora.aics.config.AICSCallback;
import cn.alnora.aics.util.QueryUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP 请求工具类
 * 封装 OkHttp 请求的通用操作
 */
public class HttpRequest {
    private OkHttpClient client;
    private Request.Builder requestBuilder;
    
    // 请求参数
    private String url;
    private RequestBody body;
    private String bodyContent;
    private Map<String, String> queryParams;
    private Map<String, String> headers;

    /**
     * Getting the client here means the first HttpRequest triggers creation of the shared client,
     * using whatever config AICSComponent holds at that moment.
     */
    private HttpRequest() {
        client = HttpClientProvider.getClient();
    }
    
    /**
     * 创建 HttpRequest 实例
     * @return HttpRequest 实例
     */
    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Blocks the calling thread until the response arrives; the caller owns the returned Response
     * and must close it.
     */
    public Response execute() throws IOException {
        applyHeaders(requestBuilder);
        return client.newCall(requestBuilder.build()).execute();
    }

    public HttpRequest setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
        return this;
    }
    
    /**
     * 添加请求参数
     * @param key 参数名
     * @param value 参数值
     * @return HttpRequest 实例
     */
    public HttpRequest addQueryParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new LinkedHashMap<>(16);
        }
        queryParams.put(key, value);
        return this;
    }
    
    /**
     * 添加请求头
     * @param key 请求头名称
     * @param value 请求头值
     * @return HttpRequest 实例
     */
    public HttpRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<>(16);
        }
        headers.put(key, value);
        return this;
    }
    
    /**
     * 批量添加请求参数
     * @param params 参数键值对
     * @return HttpRequest 实例
     */
    public HttpRequest addQueryParams(Map<String, String> params) {
        if (queryParams == null) {
            queryParams = new LinkedHashMap<>(16);
        }
        if (params != null) {
            queryParams.putAll(params);
        }
        return this;
    }
    
    /**
     * 批量添加请求头
     * @param headers 请求头键值对
     * @return HttpRequest 实例
     */
    public HttpRequest addHeaders(Map<String, String> headers) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<>(16);
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * 构建POST请求
     * @return HttpRequest 实例
     */
    public HttpRequest buildPost() {
        // Body choice order: an explicit body wins, then bodyContent, then the query parameters
        // turned into a string, else an empty string; any built content is sent with the JSON
        // media type.
        String content = bodyContent;
        if (content == null) {
            if (queryParams != null) {
                // 由请求参数生成请求体内容
                content = QueryUtils.toQueryString(queryParams);
            } else {
                content = "";
            }
        }
        
        if (body == null) {
            // 创建请求体
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    content
            );
        }
        
        // 构建请求
        requestBuilder = new Request.Builder()
                .post(body)
                .url(url);
        return this;
    }
    
    /**
     * 构建GET请求
     * @return HttpRequest 实例
     */
    public HttpRequest buildGet() {
        // 配置请求构建器
        requestBuilder = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get();
        
        // url must be set first; new StringBuilder(null) throws NullPointerException.
        StringBuilder urlBuilder = new StringBuilder(url);
        
        // 添加URL参数
        if (queryParams != null) {
            // Each pair is URL-encoded and followed by "&", and the last character is then
            // dropped, e.g. {a=1, b=x y} gives url?a=1&b=x+y; an empty but non-null map adds "?"
            // and removes it again.
            urlBuilder.append("?");
            try {
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    urlBuilder.append(URLEncoder.encode(entry.getKey(), "utf-8"))
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                            .append("&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 移除最后一个字符
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        
        requestBuilder.url(urlBuilder.toString());
        return this;
    }
    
    /**
     * 异步执行请求
     * @param callback 请求回调
     */
    public void enqueue(AICSCallback callback) {
        // 添加请求头
        applyHeaders(requestBuilder);
        
        // 构建并执行请求
        Request request = requestBuilder.build();
        // OkHttp calls these on its own background thread, so callback runs off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures report code -1 with the exception message.
                callback.onError(-1, e.getMessage());
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // The raw body text is passed as the success value; string() reads the whole
                    // body and closes it.
                    String result = responseBody != null ? responseBody.string() : "";
                    callback.onSuccess(result);
                } else {
                    // Non-2xx responses report the HTTP status code and reason phrase without
                    // reading the body.
                    callback.onError(response.code(), response.message());
                }
            }
        });
    }
    
    /**
     * 应用请求头
     * @param requestBuilder 请求构建器
     */
    private void applyHeaders(Request.Builder requestBuilder) {
        // Request.Builder.addHeader keeps repeated names as separate header lines rather than
        // replacing them.
        if (headers != null) {
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}

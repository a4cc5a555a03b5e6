/*
 * Parses request data into key-value maps. getRequestData takes the URI query for GET, the entity
 * body for POST and an empty string for other methods, and parseQueryString splits that text on
 * ampersands into a map. getMimeType is a separate helper used when serving files, and every
 * member is static and stateless.
 */
package cn.alnora.andserver.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

/**
 * 请求参数,请求数据解析
 */

public class RequestParams {

    /**
     * 获取请求参数
     *
     * @param request   请求实体
     * @param lowercase 是否小写
     * @return Map<String, String> 解析请求参数
     */
    public static Map<String, String> parseParams(HttpRequest request, boolean lowercase) throws IOException {
        // The parameter source depends on the method, so a POST that also has a URI query reads
        // only its body.
        String data = getRequestData(request);
        return parseQueryString(data, lowercase);
    }

    /*
    获取query string(路由后的参数)
     */
    public static String getQueryString(HttpRequest request) {
        String queryString;
        String uri = request.getRequestLine().getUri();
        int queryStartPos = uri.indexOf('?');
        // Example: "/a?x=1" yields "x=1", while "/a" and "/a?" both yield an empty string.
        if (queryStartPos == -1 || (queryStartPos + 1) >= uri.length()) {
            queryString = "";
        } else {
            queryString = uri.substring(queryStartPos + 1);
        }
        return queryString;
    }

    /**
     * 获取POST请求参数字符串（Body）
     *
     * @param request 请求实体
     * @return String 获取POST请求参数字符串（Body）
     */
    public static String getBodyString(HttpRequest request) throws IOException {
        String result;
        // The cast needs a request that carries an entity; getRequestData only reaches this call
        // for POST.
        HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
        result = EntityUtils.toString(entity);
        return result;
    }

    /*
    判断是否为GET请求
     */
    public static boolean isGet(HttpRequest request) {
        return "GET".equalsIgnoreCase(request.getRequestLine().getMethod());
    }

    /*
    判断是否为POST请求
     */
    public static boolean isPost(HttpRequest request) {
        return "POST".equalsIgnoreCase(request.getRequestLine().getMethod());
    }

    /**
     * 获取请求参数
     *
     * @param request 请求实体
     * @return Map<String, String> 解析请求参数
     */
    public static Map<String, String> parseRequestParams(HttpRequest request) throws IOException {
        return parseParams(request, false);
    }

    /**
     * 解析请求数据
     *
     * @param data      数据
     * @param lowercase 是否小写
     * @return Map<String, String> 解析请求参数
     */
    public static Map<String, String> parseQueryString(String data, boolean lowercase) {

        HashMap<String, String> params = new HashMap<>();
        // StringTokenizer skips empty pieces, so "a=1&&b=2" gives two pairs.
        StringTokenizer st = new StringTokenizer(data, "&");

        while (st.hasMoreElements()) {
            String pair = st.nextToken();
            int size = pair.indexOf("=");
            // Pairs without "=" or with an empty key are dropped. The value is everything after
            // the first "=" and is not decoded, and a repeated key keeps its last value. Example
            // with lowercase set: "A=1&b=x=y&=3&c" gives {a=1, b=x=y}.
            if (size > 0) {
                String key = pair.substring(0, size);
                if (lowercase) {
                    key = key.toLowerCase(Locale.ENGLISH);
                }

                String value = pair.substring(size + 1);
                params.put(key, value);
            }
        }
        return params;
    }

    /*
    获取请求数据
     */
    public static String getRequestData(HttpRequest request) throws IOException {
        String data;
        if (isGet(request)) {
            data = getQueryString(request);
        } else if (isPost(request)) {
            data = getBodyString(request);
        } else {
            data = "";
        }
        return data;
    }

    /*
    获取mime类型
     */
    public static String getMimeType(String fileName) {
        String mimeType = "application/octet-stream";
        if (!TextUtils.isEmpty(fileName)) {
            // Only an empty or null name keeps the octet-stream default; any other name gets
            // whatever MimeTypeMap maps its extension to.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);// 获取文件的MimeType
        }
        return mimeType;
    }
}

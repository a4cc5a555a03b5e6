/*
 * Sends error reports to remote collection endpoints as form posts that nothing waits on. Each
 * report method first checks connectivity and silently drops the report when offline. It then
 * fills a parameter map through FormRequestBody's builder and subscribes on the io scheduler
 * through the one shared MapRequestRepository. Success and failure are only written to the verbose
 * log.
 */
package cn.alnora.commonsdk.net;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.api.MapRequestRepository;
import cn.alnora.commonsdk.utils.NetworkUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 错误统计的
 */

public class ErrorReporter {
    public final static String TAG = "u";

    /**
     * Form field names used by the report parameter maps below.
     */
    public static final String OS_KEY = "os";
    public static final String CODE_KEY = "code";
    public static final String OPENID_KEY = "openid";
    public static final String UUID_KEY = "uuid";
    public static final String SOURCE_KEY = "source";
    public static final String URL_KEY = "url";
    public static final String MSG_KEY = "msg";
    public static final String CLIENT_KEY = "client";

    /**
     * Fixed field values: the os field for gRPC reports, the source field for app reports and the
     * client field for socket reports.
     */
    public static final String OS_GRPC = "0";
    public static final String SOURCE_APP = "1";
    public static final String CLIENT_SOCKET = "4";

    /**
     * Codes callers pass as the report code; the interceptors in this package also use 101 when an
     * annotation is configured with an empty value.
     */
    public static final int ERROR_CODE_101 = 101;
    public static final int ERROR_CODE_102 = 102;
    public static final int ERROR_CODE_201 = 201;
    public static final int ERROR_CODE_202 = 202;
    public static final int ERROR_CODE_301 = 301;

    //上传的类型
    public static final int UPLOAD_TYPE_CHIVOX = 0;
    public static final int UPLOAD_TYPE_TENCENT = 1;
    public static final int UPLOAD_TYPE_OTHER = 2;

    private static MapRequestRepository apiService;

    static {
        // Built once when the class is first loaded, so AppContextHolder must already hold a
        // context before any report method is called; every report method shares this repository.
        apiService = new MapRequestRepository(AppContextHolder.getContext());
    }


    /**
     * @param uploadtype 上传音频的类型，此方法中不参与地址的选择
     */
    public static void reportErrorWithUuid(int code, String openId, String uuid, String url, int uploadtype) {
        // Offline reports are discarded, not queued for later.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String model = DeviceUtils.getModel();
        model = escapeUnicode(model);
        // The model is escaped first, then joined with the OS version: version "12" and model
        // "Pixel 6" give "android12 Pixel 6".
        String os = "android" + DeviceUtils.getOsVersion() + " " + model;

        String uri = "https://reports.example/error/mobile_clio.gif";
        // Null openId and uuid become empty strings; the builder's String overload turns a null
        // url into an empty string too.
        Map<String, Object> params = FormRequestBody.builder()
                .putParam(CODE_KEY, String.valueOf(code))
                .putParam(OPENID_KEY, openId == null ? "" : openId)
                .putParam(UUID_KEY, uuid == null ? "" : uuid)
                .putParam(SOURCE_KEY, SOURCE_APP)
                .putParam(OS_KEY, os)
                .putParam(URL_KEY, url)
                .getParams();
        // The subscription is not stored, so the upload cannot be cancelled and its outcome only
        // reaches the verbose log.
        apiService.postToUrl(uri, params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    protected void onError(String s, int i, int type) {
                        LogUtils.verboseWithTag(TAG, " on error send: ");
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody, int i) {
                        LogUtils.verboseWithTag(TAG, " on success send: ");
                    }
                });
    }

    public static void reportSpeechError(int code, String openId, String url, int uploadtype) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String model = DeviceUtils.getModel();
        model = escapeUnicode(model);
        String os = "android" + DeviceUtils.getOsVersion() + " " + model;
        String uri;
        // Upload type 0 selects the first endpoint; 1, 2 and any other value select the second.
        if (uploadtype == UPLOAD_TYPE_CHIVOX) {
            uri = "https://reports.example/error/mobile_chivox.gif";
        } else {
            uri = "https://reports.example/error/mobile_tencenttai.gif";
        }
        // Unlike reportErrorWithUuid, no uuid field is sent.
        Map<String, Object> params = FormRequestBody.builder()
                .putParam(CODE_KEY, String.valueOf(code))
                .putParam(OPENID_KEY, openId == null ? "" : openId)
                .putParam(SOURCE_KEY, SOURCE_APP)
                .putParam(OS_KEY, os)
                .putParam(URL_KEY, url)
                .getParams();
        apiService.postToUrl(uri, params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    protected void onError(String s, int i, int type) {
                        LogUtils.verboseWithTag(TAG, " on error send: ");
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody, int i) {
                        LogUtils.verboseWithTag(TAG, " on success send: ");
                    }
                });
    }

    public static void reportSocketError(int code, String msg, String openId, String errorWords) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String model = DeviceUtils.getModel();
        model = escapeUnicode(model);
        String os = "android" + DeviceUtils.getOsVersion() + " " + model;
        // The error words go into the url field and the client field marks a socket report;
        // postForm chooses the target address itself.
        Map<String, Object> params = FormRequestBody.builder()
                .putParam(CODE_KEY, String.valueOf(code))
                .putParam(MSG_KEY, msg == null ? "" : msg)
                .putParam(OPENID_KEY, openId == null ? "" : openId)
                .putParam(URL_KEY, errorWords == null ? "" : errorWords)
                .putParam(OS_KEY, os)
                .putParam(CLIENT_KEY, CLIENT_SOCKET)
                .getParams();
        apiService.postForm(params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    protected void onError(String s, int i, int type) {
                        LogUtils.verboseWithTag(TAG, " on Socket error : ");
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody, int i) {
                        LogUtils.verboseWithTag(TAG, " on Socket success : ");
                    }
                });
    }

    /**
     * grpc 请求 上传的的错误信息
     *
     * @param code 状态
     * @param msg  信息
     */
    public static void reportGrpcResult(int code, String msg) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // gRPC reports carry the fixed OS_GRPC value in the os field instead of the device
        // description, and have no openid.
        Map<String, Object> params = FormRequestBody.builder()
                .putParam(CODE_KEY, String.valueOf(code))
                .putParam(MSG_KEY, msg == null ? "" : msg)
                .putParam(SOURCE_KEY, SOURCE_APP)
                .putParam(OS_KEY, OS_GRPC)
                .getParams();
        //将结果上报
        apiService.postGrpcResult(params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    protected void onError(String s, int i, int type) {
                        LogUtils.verboseWithTag(TAG, "grpc request result upload fail  ");
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody, int i) {
                        LogUtils.verboseWithTag(TAG, "grpc request result upload success");
                    }
                });
    }

    /**
     * 将Unicode 字符转换成\\u格式 eg:"我" ->"\u6211"。
     *
     * @param str 待转换的字符串
     * @return 不支持直接显示的字符以Unicode 方式显示。
     */
    public static String escapeUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}

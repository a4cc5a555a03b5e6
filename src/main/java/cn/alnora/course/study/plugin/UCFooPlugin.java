/*
 * Cordova plugin that lets the course web pages drive their host activity. execute maps each
 * action name to a branch that reads the JSON arguments, acts on the EmbeddedWebViewActivity
 * captured in initialize (or starts another activity, a download or a network request) and answers
 * through the CallbackContext, mostly as errorMessage serialised by Gson with one of the code
 * constants. Permission prompts and activity launches finish later, so pendingRequests keeps each
 * request code's callback until onRequestPermissionResult or onActivityResult answers it. A single
 * errorMessage object, created by the first execute call, is overwritten by every branch and
 * asynchronous callback. A callback registered through updateLifeCycle stays open so that callJS
 * can push strings to JavaScript at any time.
 */
package cn.alnora.course.study.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonTitleBar;
import cn.alnora.commonsdk.api.RawRepository;
import cn.alnora.commonsdk.api.VideoRepository;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.commonsdk.entity.YouKuVideoInfo;
import cn.alnora.commonsdk.entity.YouKuVideoInfoOriginal;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.DownloadMessageHandler;
import cn.alnora.commonsdk.net.DownloadObserver;
import cn.alnora.commonsdk.net.EventTracker;
import cn.alnora.commonsdk.net.HeaderInterceptor;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.mvvm.view.activity.YoukuWebViewActivity;
import cn.alnora.course.study.plugin.other.FooPluginSelectGroupResult;
import cn.alnora.course.study.plugin.other.PendingRequests;
import cn.alnora.course.study.plugin.other.PluginArgsCheck;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;
import cn.alnora.course.study.plugin.other.PluginFooUMShareListener;
import cn.alnora.course.study.service2.ServiceConnector;
import cn.alnora.course.study.util.AppOpsUtil;
import cn.alnora.course.study.util.ServerUrlProvider;
import cn.alnora.course.study.websocket.WebSocketManager;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova creates one instance per web view and routes JavaScript calls, navigation checks,
 * permission and activity results to it; most actions need the host activity to be an
 * EmbeddedWebViewActivity.
 */
public class UCFooPlugin extends CordovaPlugin {
    private static final String TAG = "UCFooPlugin";
    public static final String ACTIVITY_RESULT = "result";
    /**
     * jsBridge 回调类型
     */

    public final static int CHECK_UPDATE_SUCCESS = 5;
    /**
     * Together with the value above, the codes run in pairs per action (5/6, 7/8 and so on up to
     * 15/16), success odd and failure even, and reach JavaScript in errorMessage.code.
     */
    public final static int CHECK_UPDATE_FAIL = 6;
    public final static int START_EXTERNAL_WEBVIEW_SUCCESS = 7;
    public final static int START_EXTERNAL_WEBVIEW_FAIL = 8;
    public final static int REVIVED_SUCCESS = 9;
    public final static int REVIVED_FAIL = 10;
    public final static int LOG_SUCCESS = 11;
    public final static int LOG_FAIL = 12;
    public final static int DNS_IP_SUCCESS = 13;
    public final static int DNS_IP_FAIL = 14;
    public final static int SET_NAVI_COLOR_SUCCESS = 15;
    public final static int SET_NAVI_COLOR_FAIL = 16;
    /**
     * 生命周期回调
     */
    private static CallbackContext mLifeCycleCallbackContext;

    /**
     * Set only in initialize and only when the host activity is an EmbeddedWebViewActivity; when
     * it stays null, the navigation, share, dialog and title-bar branches do nothing or report
     * failure.
     */
    private EmbeddedWebViewActivity mEmbWebActivity;
    /**
     * 权限管理
     */
    private PendingRequests pendingRequests;
    /**
     * 错误码
     */
    public final static int PERMISSION_DENIED_ERROR = 2;
    /**
     * These error codes share errorMessage.code with the callback-type codes above, and the values
     * 2 to 4 do not overlap them.
     */
    public final static int PARSE_URL_VID_ERROR = 3;
    /**
     * One instance serves every action, so its code and msg hold whatever the last branch wrote;
     * each branch sets both fields before serialising it.
     */
    private PluginErrorMessage errorMessage;
    public final static int REQUEST_INFO_ERROR = 4;
    public final static String AIQIYI_TYPE = "1";
    public final static String YOUKU_TYPE = "0";
    public final static int REQUEST_CODE = 101;
    public final static int RECORD_AUDIO = 0;
    public final static int WRITE_EXTERNAL_STORAGE = 1;
    /**
     * 下载h5视频,本地缓存目录
     */
    public static final String DOWNLOAD_VIDEO_DIR_H5 = "h5video";
    /**
     * Reused by the asynchronous video-info and permission paths, while most execute branches
     * build a fresh Gson for each reply.
     */
    private Gson mGson = new Gson();

    /**
     * javascript回调
     */
    public static void callJS(String resultStr) {
        // The context comes from the latest updateLifeCycle call and is static, so the last
        // registration wins; before any registration the string is dropped. Keep-callback leaves
        // the JavaScript callback open, so each call can deliver another result.
        if (mLifeCycleCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, resultStr);
            result.setKeepCallback(true);
            mLifeCycleCallbackContext.sendPluginResult(result);
        }
    }

    @Override
    public void initialize(CordovaInterface cordovaInterface, CordovaWebView cordovaWebView) {
        super.initialize(cordovaInterface, cordovaWebView);

        // Request codes created here are only meaningful to this instance, since the permission
        // and activity result callbacks look them up in it.
        pendingRequests = new PendingRequests();

        // The cast is guarded by instanceof, so a host of any other activity type leaves the field
        // null instead of throwing.
        if (mEmbWebActivity == null) {
            Activity act = cordovaInterface.getActivity();
            if (act instanceof EmbeddedWebViewActivity) {
                mEmbWebActivity = (EmbeddedWebViewActivity) act;
            }
        }
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        // Only the local server's pages; other sites get no opinion, so Cordova's default refuses
        // them, and with them the bridge, which asks this for the page's origin.
        Uri uri = Uri.parse(url);
        // Only scheme plus authority is compared, so any path on the base origin passes, while the
        // same host on another port or scheme does not match.
        return ServerUrlProvider.getBaseUrl().equals(uri.getScheme() + "://" + uri.getAuthority()) ? Boolean.TRUE : null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }

    @Override
    public boolean execute(String action, JSONArray data,
                           CallbackContext callbackContext) throws JSONException {
        LogUtils.debugWithTag(TAG, " foo plugin action: " + action + "  args length: " + data.length());
        // Created lazily here, so the permission and video-info paths that write into it can run
        // only after some execute call.
        if (errorMessage == null) {
            errorMessage = new PluginErrorMessage();
        }

        PluginResult.Status status = PluginResult.Status.OK;
        // Every recognised action falls through to the final return true; only an unknown action
        // and checkAuthority with anything but microphone return false, which Cordova reports to
        // JavaScript as an invalid action.
        if (action.equals("naviGoback")) {
            // 页面返回上一页
            if (mEmbWebActivity != null) {

                // execute is not called on the UI thread, so every call that touches the
                // activity's views or lifecycle is posted with runOnUiThread.
                mEmbWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEmbWebActivity.pauseCourse(true);
                    }
                });
            }

        } else if (action.equals("naviGobackAndRefresh")) {
            // 学习页，提交学习成功返回，刷新列表页
            if (mEmbWebActivity != null) {
                mEmbWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEmbWebActivity.finishWithResult();
                    }
                });
            }

        } else if (action.equals("next")) {
            // h5跳转到下一个任务或章节
            final String token = data.getString(0);
            if (mEmbWebActivity != null) {
                mEmbWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEmbWebActivity.quitStudy(token);
                    }
                });
            }

        } else if (action.equals("toast")) {
            //展示提示信息
            final String message = data.getString(0);
            // Fire and forget: the callback gets no result, so a JavaScript success handler here
            // is never invoked.
            UiUtils.showToastOnMainThread(message);
        } else if (action.equals("checkAuthority")) {
            //权限校验  目前先加入麦克风权限
            if ("microphone".equals(data.getString(0))) {
                promptForRecord(callbackContext);
            } else {
                // Only the microphone check is supported; other names are rejected as an unknown
                // action rather than with an error result.
                return false;
            }
        } else if (action.equals("selectGroupMember")) {
            // 设置分组人员
            String mClassId = data.getString(0);
            String mClientId = data.getString(1);
            String mCourseId = data.getString(2);
            String mClientUserId = data.getString(3);
            // A true result from checkArgs ends the action at once, before any request is created.
            if (PluginArgsCheck.checkArgs(callbackContext, mClassId, mCourseId)) {
                return true;
            }


            // 设置activity的回调函数，并将参数进行获取转换
            cordova.setActivityResultCallback(this);
            int requestCode = pendingRequests.createRequest(data, action, callbackContext);

        } else if (action.equals("openWebview")) {
            //新建webview，设置url和title
            String url = data.getString(0);
            String title = data.getString(1);

            if (PluginArgsCheck.checkArgs(callbackContext, url)) {
                return true;
            }
            // 设置activity的回调函数，并将参数进行获取转换
            cordova.setActivityResultCallback(this);
            LogUtils.debugWithTag(TAG, " url : " + url + " title : " + title);
            // The request code created here comes back in onActivityResult, which removes the
            // pending entry and answers this callback with the result string.
            int requestCode = pendingRequests.createRequest(data, action, callbackContext);
            Intent intent = new Intent(cordova.getActivity(), CommonWebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title", title);
            // Launching through the Cordova activity, after setActivityResultCallback(this),
            // routes the result back to this plugin rather than to the activity.
            cordova.getActivity().startActivityForResult(intent, requestCode);
        } else if (action.equals("openSystemBrowser")) {
            //打开系统外部浏览器
            String url = data.getString(0);
            if (PluginArgsCheck.checkArgs(callbackContext, url)) {
                return true;
            }
            LogUtils.debugWithTag(TAG, " url : " + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            // resolveActivity returns null when no installed app can view the URI, which is
            // reported as START_EXTERNAL_WEBVIEW_FAIL instead of letting startActivity throw.
            if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
                cordova.getActivity().startActivity(intent);
                errorMessage.code = START_EXTERNAL_WEBVIEW_SUCCESS;
                errorMessage.msg = "start success";
                callbackContext.sendPluginResult(new
                        PluginResult(status, new Gson().toJson(errorMessage), true));
            } else {
                errorMessage.code = START_EXTERNAL_WEBVIEW_FAIL;
                errorMessage.msg = "start fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));
            }
        } else if (action.equals("localMedia")) {//第三个参数0从本地取；1下载到本地缓存
            //请求媒体文件信息
            String url = data.getString(0);
            String type = data.getString(1);
            int isCache = 0;
            try {
                // The third argument is optional: with two arguments, or a value getInt cannot
                // read, isCache stays 0, so url and type alone mean the local lookup.
                if (data.length() > 2) {
                    isCache = data.getInt(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (PluginArgsCheck.checkArgs(callbackContext, url, type)) {
                return true;
            }

            LogUtils.debugWithTag(TAG, " url : " + url + " type : " + type + " is cache : " + isCache);

            // Any value other than 0 selects download, so both 1 and 2 take the caching path.
            if (isCache == 0) {
                searchLocalMedia(callbackContext, url, type);
            } else {
                searchAndDownloadMedia(callbackContext, url, type);
            }
        } else if (action.equals("playMedia")) {
            //播放优酷视频
            String linkType = data.getString(0);
            String videoId = data.getString(1);
            if (PluginArgsCheck.checkArgs(callbackContext, videoId)) {
                return true;
            }

            //播放优酷视频
            if (YOUKU_TYPE.equals(linkType)) {
                // The video id fills the format placeholder of the page address that
                // YoukuWebViewActivity loads.
                String playUrl = String.format("https://m.youku.com/video/id_%s?", videoId);
                EventTracker.setSidValue(cordova.getActivity(), "PLAY_RES", videoId);
                Intent intent = new Intent(cordova.getActivity(), YoukuWebViewActivity.class);
                intent.putExtra("webview_url", playUrl);
                cordova.getActivity().startActivity(intent);
            }
        } else if (action.equals("mediaInfo")) {
            //请求媒体文件信息
            String linkType = data.getString(0);
            String videoId = data.getString(1);
            //优酷视频信息
            if (YOUKU_TYPE.equals(linkType)) {
                // Only YOUKU_TYPE is handled; any other link type returns true without calling
                // back, so JavaScript receives no reply.
                getYouKuVideoInfo(callbackContext, videoId);

            }
        } else if (action.equals("getDeviceInfo")) {
            // Keys mirror request-header names so the page can send the same device identity; the
            // version code is turned into a string by concatenation with an empty string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uni-openid-hash", UserSession.getOpenidHash());
            jsonObject.put("uni-device-id", DeviceUtils.getDeviceId(AppContextHolder.getContext()));
            jsonObject.put("uni-os", "android");
            jsonObject.put("uni-os-ver", "android" + DeviceUtils.getOsVersion());
            jsonObject.put("uni-model", HeaderInterceptor.escapeUnicode(DeviceUtils.getModel()));
            jsonObject.put("uni-client-ver", DeviceUtils.getVersionCode(AppContextHolder.getContext()) + "");
            callbackContext.success(jsonObject);
        } else if (action.equals("shareUrl")) {
            //分享链接
            String before = data.getString(0);
            // Arguments are read from indices 0, 2 and 3; index 1 is not read and the fixed label
            // is passed in its place.
            String shareTitle = data.getString(2);
            String shareUrl = data.getString(3);
            if (PluginArgsCheck.checkArgs(callbackContext, before, "Utalk")) {
                return true;
            }

            if (mEmbWebActivity != null) {
                mEmbWebActivity.share(before, "Utalk", shareTitle, shareUrl, new PluginFooUMShareListener(callbackContext));
            }
        } else if (action.equals("checkUpdate")) {
            //检查更新
            if (mEmbWebActivity != null) {
                errorMessage.code = CHECK_UPDATE_SUCCESS;
                errorMessage.msg = "checkUpdate success";
                callbackContext.sendPluginResult(new
                        PluginResult(status, new Gson().toJson(errorMessage), true));

            } else {
                errorMessage.code = CHECK_UPDATE_FAIL;
                errorMessage.msg = "checkUpdate fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));

            }
        } else if (action.equals("startExternalBrowser")) {
            //启动外部浏览器
            if (mEmbWebActivity != null) {
                String url = data.getString(0);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mEmbWebActivity.startActivity(intent);
                errorMessage.code = START_EXTERNAL_WEBVIEW_SUCCESS;
                errorMessage.msg = "start success";
                callbackContext.sendPluginResult(new
                        PluginResult(status, new Gson().toJson(errorMessage), true));

            } else {
                errorMessage.code = START_EXTERNAL_WEBVIEW_FAIL;
                errorMessage.msg = "start fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));
            }
        } else if (action.equals("revived")) {
            //踢掉异地 用户
            String courseId = data.getString(0);
            String classId = data.getString(1);
            String clientUserId = data.getString(2);
            // All three ids must be non-empty; a single empty one sends REVIVED_FAIL and no kick
            // message.
            if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(classId) || TextUtils.isEmpty(clientUserId)) {
                errorMessage.code = REVIVED_FAIL;
                errorMessage.msg = "revived fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));
            } else {
                errorMessage.code = REVIVED_SUCCESS;
                errorMessage.msg = "revived success";
                callbackContext.sendPluginResult(new
                        PluginResult(status, new Gson().toJson(errorMessage), true));
                // The success reply is sent before the kick, so it only means the arguments were
                // accepted, not that the socket message was delivered.
                WebSocketManager.getInstance().sendKick(courseId, classId, clientUserId);
            }


        } else if (action.equals("log")) {
            //日志记录
            String priority = data.getString(0);
            String tag = data.getString(1);
            String text_message = data.getString(2);
            String extra_message = data.getString(3);
            if (TextUtils.isEmpty(text_message) || TextUtils.isEmpty(extra_message)) {
                errorMessage.code = LOG_FAIL;
                errorMessage.msg = "log write fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));
            } else {
                errorMessage.code = LOG_SUCCESS;
                errorMessage.msg = "log write success";
                callbackContext.sendPluginResult(new
                        PluginResult(status, new Gson().toJson(errorMessage), true));
                // Success has already been reported when the write runs, and priority must be a
                // decimal integer string, e.g. "4", or Integer.valueOf throws
                // NumberFormatException.
                LogClient.logJson(Integer.valueOf(priority), tag, extra_message, text_message);
            }
        } else if (action.equals("dnsIp")) {
            //dns解析
            AppConfig appConfig = AppConfigManager.getInstance().getConfig();
            // A missing config and an empty dns_ip are treated alike; otherwise the bare string is
            // returned, not the errorMessage JSON.
            if (appConfig == null || TextUtils.isEmpty(appConfig.dns_ip)) {
                errorMessage.code = DNS_IP_FAIL;
                errorMessage.msg = "dns ip fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));
            } else {
                callbackContext.success(appConfig.dns_ip);
            }
        } else if (action.equals("updateLifeCycle")) {
            //注册生命周期
            mLifeCycleCallbackContext = callbackContext;
            // No result is sent, so the JavaScript callback stays pending and callJS can reuse it
            // repeatedly.
            return true;
        } else if (action.equals("setNaviBackGround")) {
            // optString yields an empty string when the argument is absent, so a missing color
            // resets the bar like an explicit one does.
            String color = data.optString(0);
            if (mEmbWebActivity == null) {
                errorMessage.code = SET_NAVI_COLOR_FAIL;
                errorMessage.msg = "set navi color fail";
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage), true));
                return true;
            }
            CommonTitleBar commonTitleBar = mEmbWebActivity.getTitleBar();
            // A JavaScript null can arrive as the text null, so that spelling also restores the
            // default background.
            if (TextUtils.isEmpty(color) || "null".equals(color)) {
                commonTitleBar.resetBackgroundColor();
            } else {
                // parseColor accepts forms such as #RRGGBB or #AARRGGBB, e.g. #3366FF, and throws
                // IllegalArgumentException for text it cannot parse.
                commonTitleBar.setBackgroundColorTemp(Color.parseColor(color));
            }
            errorMessage.code = SET_NAVI_COLOR_SUCCESS;
            errorMessage.msg = "set navi color success";
            callbackContext.sendPluginResult(new
                    PluginResult(status, new Gson().toJson(errorMessage), true));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // A web view load error may mean the local web server has stopped, so it is rebound when
        // it is not running; other messages are ignored and null lets Cordova continue.
        if (id.equals("onReceivedError") && mEmbWebActivity != null) {
            boolean isWebServerRunning = LocalServerConfig.isWebServerRunning(mEmbWebActivity);
            LogUtils.verboseWithTag(TAG, " webServer is running : " + isWebServerRunning);
            if (!isWebServerRunning) {
                ServiceConnector.getInstance().bindWebServer(AppContextHolder.getContext());
            }
        }
        return null;
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {//加载url前处理

        LOG.d(TAG, " override url : " + url);
        // Returning true tells Cordova the plugin handled this exact go-back URL, so the web view
        // does not load it even when there is no activity to finish.
        if (!TextUtils.isEmpty(url) && url.equals("ucampus://goback/menus")) {
            //导航栏返回主页面
            if (mEmbWebActivity != null) {
                mEmbWebActivity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 申请麦克风权限
     */
    protected void getMicPermission(int requestCode) {
        // The index constants select entries of the permissions array: RECORD_AUDIO is 0 and
        // WRITE_EXTERNAL_STORAGE is 1.
        PermissionHelper.requestPermission(this, requestCode, permissions[RECORD_AUDIO]);
    }

    /**
     * 申请写sd卡权限
     */
    protected void getWritePermission(int requestCode) {
        PermissionHelper.requestPermission(this, requestCode, permissions[WRITE_EXTERNAL_STORAGE]);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // The entry is removed before the results are checked, so each request code is answered
        // once at most.
        PendingRequests.Request req = pendingRequests.getAndRemove(requestCode);

        // One denial aborts with PERMISSION_DENIED_ERROR; otherwise promptForRecord is run again
        // and asks for the next missing permission. For example, with both missing: write is
        // requested, granted, then the mic is requested, granted, and the third pass reports
        // success.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                LogUtils.debugWithTag(TAG, "  Permission decline " + r);
                errorMessage.code = PERMISSION_DENIED_ERROR;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_error_permission_decline);
                if (req != null) {
                    req.getCallbackContext().sendPluginResult(new
                            PluginResult(PluginResult.Status.ERROR, JsonUtils.toJson(errorMessage), true));
                }
                return;
            }
        }

        //检测是否有录音权限
        promptForRecord(req == null ? null : req.getCallbackContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.debugWithTag(TAG, " onActivityResult requestCode " + requestCode);

        // Codes from createRequest are removed here; a result whose code was never registered
        // leaves req null and is ignored.
        final PendingRequests.Request req = pendingRequests.getAndRemove(requestCode);
        if (req != null) {
            CallbackContext callbackContext = req.getCallbackContext();

            FooPluginSelectGroupResult selectGroupResult = new FooPluginSelectGroupResult();
            // A cancelled or failed activity, or one returning no intent, still answers with OK
            // status; only the code field tells the page what happened.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                selectGroupResult.result = intent.getStringExtra(ACTIVITY_RESULT);
                // A char plus an empty string gives "0", the success code.
                selectGroupResult.code = '0' + "";
            } else {
                // The char, an empty string, then the int 1 concatenate left to right to "-1".
                selectGroupResult.code = '-' + "" + 1;
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
                    new Gson().toJson(selectGroupResult), true));
        }
    }

    private void getYouKuVideoInfo(final CallbackContext callbackContext, String url) {

        VideoRepository vr = new VideoRepository(AppContextHolder.getContext());
        // The parameter holds a page address from which the id is extracted; an address without an
        // extractable id ends with PARSE_URL_VID_ERROR and no request is made.
        String vid = StringUtils.extractIdFromUri(url);


        if (TextUtils.isEmpty(vid)) {
            errorMessage.code = PARSE_URL_VID_ERROR;
            errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_parse_url_error);
            callbackContext.sendPluginResult(new
                    PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
            return;
        }
        // The dialog shown here is dismissed on both the error and success paths below.
        showProgressDialogOnUI();
        // Both the request and its callbacks run on io threads, which is why the dialog methods
        // post to the UI thread.
        vr.fetchYoukuVideo(vid).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new BaseObserver<ResponseBody>() {
            @Override
            protected void onError(String errorMsg, int errorCode, int statusCode) {
                errorMessage.code = REQUEST_INFO_ERROR;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_get_url_info_error);
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                disMissProgressDialigOnUI();
            }

            @Override
            protected void onSuccess(ResponseBody model, int statusCode) {

                try {
                    // The body can be read only once, and reading it may throw IOException, which
                    // is handled in the catch below.
                    String string = model.string();
                    Gson gson = new Gson();
                    YouKuVideoInfoOriginal info = gson.fromJson(string, YouKuVideoInfoOriginal.class);
                    // Only id, title, link type and big thumbnail are copied into the reply; other
                    // fields of the parsed response are dropped.
                    info.link_type = YOUKU_TYPE;
                    YouKuVideoInfo videoInfo = new YouKuVideoInfo();
                    videoInfo.video_id = info.id;
                    videoInfo.video_title = info.title;
                    videoInfo.link_type = info.link_type;
                    videoInfo.video_bigthumbnail = info.bigThumbnail;
                    PluginResult result = new PluginResult(PluginResult.Status.OK, mGson.toJson(videoInfo), true);
                    callbackContext.sendPluginResult(result);
                    disMissProgressDialigOnUI();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The read failure is routed to onError, which replaces the given code with
                    // REQUEST_INFO_ERROR and dismisses the dialog.
                    onError(e.getMessage(), 3, statusCode);
                }

            }
        });
    }


    private void promptForRecord(CallbackContext callbackContext) {

        // Besides the runtime permissions, the microphone app-op is checked, since recording can
        // be blocked there even when RECORD_AUDIO is granted.
        boolean opAllowed = AppOpsUtil.checkOpAllowed(mEmbWebActivity);

        // Branches run in a fixed order: everything allowed reports success, then write storage is
        // requested, then the app-op is tried, and only then is the mic requested.
        if (PermissionHelper.hasPermission(this, permissions[WRITE_EXTERNAL_STORAGE]) &&
                PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO]) &&
                opAllowed) {
            //权限允许
            callbackContext.success(" permission allow");

        } else if (!PermissionHelper.hasPermission(this, permissions[WRITE_EXTERNAL_STORAGE])) {
            // The request code links the permission result to this callback; the null data and
            // action entries are never read by onRequestPermissionResult.
            getWritePermission(pendingRequests.createRequest(null, null, callbackContext));
        } else if (!opAllowed && ContextCompat.checkSelfPermission(mEmbWebActivity,
                permissions[RECORD_AUDIO]) == PackageManager.PERMISSION_GRANTED) {
            // When RECORD_AUDIO is granted but the app-op check fails, noteOpAllowed decides
            // whether recording is allowed; asking for the runtime permission again would not
            // change the app-op.
            if (AppOpsUtil.noteOpAllowed(mEmbWebActivity)) {
                callbackContext.success(" permission allow");
            } else {
                errorMessage.code = PERMISSION_DENIED_ERROR;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_error_permission_decline);
                callbackContext.sendPluginResult(new
                        PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
            }
        } else {
            // Reached when the write permission is held but RECORD_AUDIO is not.
            getMicPermission(pendingRequests.createRequest(null, null, callbackContext));
        }
    }

    /**
     * 查找本地媒体，当前直接返回原地址
     */
    private void searchLocalMedia(CallbackContext callbackContext, String url, String type) {
        LogUtils.debugWithTag(TAG, " local file path : http://127.0.0.1:8190/local");
        callbackContext.success(!TextUtils.isEmpty("") ?
                ServerUrlProvider.getLocalHostURL() + "/local" : url);
    }

    /**
     * 本地不存在,通过网络下载
     */
    private void searchAndDownloadMedia(CallbackContext callbackContext, String url, String type) {
        // Cache names come from the URL's MD5, so the same URL always maps to the same file, which
        // lets the exists check below reuse an earlier download.
        String fileDir = FileUtils.getDirPath(DOWNLOAD_VIDEO_DIR_H5);
        String fileName = StringUtils.md5(url);
        // The extension is taken from the URL, e.g. a path ending in .mp4 gives mp4 and the name
        // becomes the hash plus .mp4; with no extension the name is the bare hash.
        String fileNameSuffix = MimeTypeMap.getFileExtensionFromUrl(url);

        if (!TextUtils.isEmpty(fileNameSuffix)) {
            fileName += "." + fileNameSuffix;
        } else {
            fileName = StringUtils.md5(url);
        }

        File f = new File(fileDir, fileName);
        LogUtils.debugWithTag(TAG, " download local path : " + f.getAbsolutePath());
        // A file that is already cached is served through the local server by putting its absolute
        // path after /local.
        if (f.exists()) {
            callbackContext.success(ServerUrlProvider.getLocalHostURL() + "/local" + f.getAbsolutePath());
        } else {
            downloadVideoH5(url, fileDir, fileName, callbackContext);
        }
    }


    /**
     * 下载h5视频文件
     */
    private void downloadVideoH5(String url, String dir, String fileName, final CallbackContext callbackContext) {
        RawRepository rawRepository = new RawRepository(AppContextHolder.getContext());
        // The destination is stored in the task, so onSuccess rebuilds the same file from the
        // task's dir and name.
        rawRepository.download(url).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new DownloadObserver(DownloadTask.build()
                        .setDestFileDir(dir)
                        .setDestFileName(fileName)
                        .setCompositeDisposable(null)
                        .setUrl(url)
                        .setProgressHandler(new DownloadMessageHandler() {
                            @Override
                            public void onError(DownloadTask task) {
                                task.errorMsg.printStackTrace();
                                LogUtils.debugWithTag(TAG, " download h5video error : " + task.errorMsg.getMessage());
                                callbackContext.error(" download error ");
                            }

                            @Override
                            public void onSuccess(DownloadTask task) {

                                LogUtils.debugWithTag(TAG, " download h5video succeed : " + task.destFileDir + task.destFileName);

                                File file = new File(task.destFileDir, task.destFileName);
                                // The existence check runs again after the download, so a reported
                                // success without a file on disk still reaches JavaScript as an
                                // error.
                                if (file.exists()) {
                                    callbackContext.success(ServerUrlProvider.getLocalHostURL() + "/local" +
                                            file.getAbsolutePath());
                                } else {
                                    callbackContext.error(" download error ");
                                }
                            }
                        })
                        .build()) {
                });
    }

    /**
     * Order matters because RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are used as indices into this
     * array.
     */
    public static String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 显示进度条
     */
    private void showProgressDialogOnUI() {
        // Callers include io-thread callbacks, so the dialog call is posted to the UI thread; with
        // no activity, nothing is shown.
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.showProgressDialog();
                }
            });
        }
    }

    /**
     * 隐藏进度条
     */
    private void disMissProgressDialigOnUI() {
        // Paired with showProgressDialogOnUI and likewise posted to the UI thread, because the
        // video-info callbacks run on io threads.
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.dismissLoadingDialog();
                }
            });
        }
    }
}

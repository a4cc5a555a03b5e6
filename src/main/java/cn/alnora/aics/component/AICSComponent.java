/*
 * Keeps one process-wide instance, created by init, that holds the Application, the current
 * AICSConfig, a ProjectInfoRepository and a cached AICSProjectInfo. openService checks that init
 * ran and that an activity was given. It then either launches at once, or first fetches the
 * project info through the repository behind a loading dialog and caches it. launch either starts
 * the KfStartHelper chat, when the project info asks for forwarding and an appId is set, or opens
 * AICSWebViewActivity on a reply URL built from the config. updateConfig swaps the config and
 * clears the cache; reset drops the instance so init can build a new one.
 */
package cn.alnora.aics.component;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.alnora.aics.config.AICSCallback;
import cn.alnora.aics.config.AICSConfig;
import cn.alnora.aics.constants.RequestParams;
import cn.alnora.aics.constants.UrlConstants;
import cn.alnora.aics.constants.WebConstants;
import cn.alnora.aics.data.repository.ProjectInfoRepository;
import cn.alnora.aics.util.ThreadUtils;
import cn.alnora.aics.mvvm.model.entity.AICSProjectInfo;
import cn.alnora.aics.mvvm.view.activity.AICSWebViewActivity;
import cn.alnora.aics.weight.LoadingDialog;

import com.m7.imkfsdk.KfStartHelper;

/**
 * AI聊天服务组件
 * 提供聊天服务的初始化、配置更新以及启动功能
 */
public class AICSComponent {
    private static final String TAG = "AICSComponent";

    /**
     * 单例实例
     */
    private static volatile AICSComponent instance;

    /**
     * 应用上下文
     */
    private Application application;

    /**
     * 聊天服务配置
     */
    private AICSConfig config;

    /**
     * 项目信息
     */
    private AICSProjectInfo projectInfo;

    /**
     * 项目信息数据仓库
     */
    private ProjectInfoRepository repository;

    /**
     * 私有构造函数
     * @param application 应用上下文
     * @param config 聊天服务配置
     */
    private AICSComponent(Application application, AICSConfig config) {
        // The repository is bound to the same Application and lives as long as this instance;
        // reset followed by init creates a new one.
        this.application = application;
        this.config = config;
        this.repository = new ProjectInfoRepository(application);
    }

    /**
     * 获取应用上下文
     * @return 应用上下文
     */
    public static Application getApplication() {
        // Null before init and after reset.
        return instance == null ? null : instance.application;
    }

    /**
     * 获取当前配置
     * @return 聊天服务配置
     */
    public static AICSConfig getConfig() {
        // Null before init and after reset; HeaderInterceptor and HttpClientProvider treat null as
        // not set up and skip their extra work.
        return instance == null ? null : instance.config;
    }

    /**
     * 获取单例实例
     * @return AICSComponent实例
     */
    private static AICSComponent getInstance() {
        return instance;
    }

    /**
     * 启动聊天服务
     * @param activity 当前Activity
     * @param projectInfo 项目信息
     * @param callback 启动结果回调
     */
    private static void launch(Activity activity, AICSProjectInfo projectInfo, AICSCallback callback) {
        // 判断是否转发至七陌客服
        if (projectInfo != null && projectInfo.forwardQiMo && !TextUtils.isEmpty(getConfig().appId)) {
            // KfStartHelper takes an AppCompatActivity, so a plain Activity gets
            // ERROR_CONTEXT_NULL through callbackError instead of a launch.
            if (activity instanceof AppCompatActivity) {
                // 使用七陌SDK启动
                KfStartHelper helper = new KfStartHelper((AppCompatActivity) activity);
                // Empty or null user fields fall back to the WebConstants test id and name, e.g. a
                // null userId gives test_001.
                String id = TextUtils.isEmpty(getConfig().userId) ? WebConstants.TEST_USER_ID : getConfig().userId;
                String name = TextUtils.isEmpty(getConfig().userName) ? WebConstants.TEST_USER_NAME : getConfig().userName;
                helper.initSdkChat(projectInfo.accessId, name, id);
                callbackSuccess("success", callback);
            } else {
                callbackError("context must extends AppCompatActivity", WebConstants.ERROR_CONTEXT_NULL, callback);
            }
        } else {
            // 使用WebView启动
            Uri.Builder builder = Uri.parse(getConfig().debug ? UrlConstants.REPLY_URL_DEBUG : UrlConstants.REPLY_URL).buildUpon();
            // Example: debug false, appType "a" and appId "p" give REPLY_URL?type=a&product=p;
            // with an empty appId the product parameter is left out.
            builder.appendQueryParameter(RequestParams.KEY_TYPE, getConfig().appType);
            if (!TextUtils.isEmpty(getConfig().appId)) {
                builder.appendQueryParameter(RequestParams.KEY_PRODUCT, getConfig().appId);
            }
            Uri uri = builder.build();

            // The reply URL reaches AICSWebViewActivity as a string extra under EXTRA_WEBVIEW_URL.
            Intent intent = new Intent(activity, AICSWebViewActivity.class);
            intent.putExtra(WebConstants.EXTRA_WEBVIEW_URL, uri.toString());
            activity.startActivity(intent);
            // Success here means the activity start was requested; it says nothing about the page
            // loading.
            callbackSuccess("success", callback);
        }
    }

    /**
     * 初始化聊天服务
     * @param application 应用上下文
     * @param config 聊天服务配置
     * @return AICSComponent实例
     */
    public static AICSComponent init(Application application, AICSConfig config) {
        // Double-checked locking on the volatile field creates the instance once; a later init
        // with other arguments returns the existing instance unchanged, so updateConfig is the way
        // to switch config.
        if (instance == null) {
            synchronized (AICSComponent.class) {
                if (instance == null) {
                    instance = new AICSComponent(application, config);
                }
            }
        }
        return instance;
    }

    /**
     * 更新聊天服务配置
     * @param config 新的配置
     */
    public static void updateConfig(AICSConfig config) {
        AICSComponent component = getInstance();
        if (component == null) {
            Log.d(TAG, "please initialize first");
            return;
        }
        // The config is replaced and the cached projectInfo dropped, so openService fetches
        // again for the new appId.
        component.config = config;
        component.projectInfo = null;
    }

    /**
     * 打开聊天服务
     * @param activity 当前Activity
     * @param callback 操作结果回调
     */
    public static void openService(Activity activity, AICSCallback callback) {
        // Errors found in these checks go straight to callback on the caller's thread, not through
        // callbackError, so callback must be non-null here.
        AICSComponent component = instance;
        if (component == null || component.config == null) {
            callback.onError(WebConstants.ERROR_NOT_INITIALIZED, "please initialize first");
            return;
        }
        if (activity == null) {
            callback.onError(WebConstants.ERROR_CONTEXT_NULL, "context is null");
            return;
        }

        // 判断是否需要获取项目信息
        if (!getConfig().qimoorEnable || TextUtils.isEmpty(getConfig().appId)) {
            launch(activity, component.projectInfo, callback);
            return;
        }
        // A cached result from an earlier successful fetch is reused, so the network is hit once
        // per config until updateConfig or reset.
        if (component.projectInfo != null) {
            launch(activity, component.projectInfo, callback);
            return;
        }

        // 显示加载对话框并获取项目信息
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.showDefaultWaiting();

        component.fetchProjectInfo(component.config, new AICSCallback<AICSProjectInfo>() {
            @Override
            public void onSuccess(AICSProjectInfo aicsProjectInfo) {
                // launch posts the final result to callback through the main thread, so the caller
                // gets one result per open on either branch.
                launch(activity, aicsProjectInfo, callback);
                dialog.dismiss();
            }

            @Override
            public void onError(int code, String message) {
                dialog.dismiss();
                callbackError(message, code, callback);
            }
        });
    }

    /**
     * 在主线程回调成功结果
     * @param t 回调数据
     * @param callback 回调接口
     * @param <T> 数据类型
     */
    private static <T> void callbackSuccess(T t, AICSCallback<T> callback) {
        // Logging happens before the null check, so results are logged even when no callback was
        // given.
        Log.d(TAG, "call success:" + t);
        if (callback == null) {
            return;
        }

        // Posting to the main thread lets callers touch views and start activities whatever thread
        // the repository replied on.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t);
            }
        });
    }

    /**
     * 在主线程回调错误结果
     * @param msg 错误消息
     * @param code 错误码
     * @param callback 回调接口
     * @param <T> 数据类型
     */
    private static <T> void callbackError(String msg, int code, AICSCallback<T> callback) {
        Log.d(TAG, "call error:" + code + " msg:" + msg);
        if (callback == null) {
            return;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * 重置组件状态
     */
    public static void reset() {
        // Only the static reference is cleared; afterwards getConfig returns null, openService
        // reports ERROR_NOT_INITIALIZED, and the next init builds a fresh instance with an empty
        // cache.
        instance = null;
    }

    /**
     * 获取项目信息
     * @param config 聊天服务配置
     * @param callback 获取结果回调
     */
    private void fetchProjectInfo(AICSConfig config, AICSCallback<AICSProjectInfo> callback) {
        // The result is cached before callback is notified, so a later openService sees
        // projectInfo and skips the fetch; on error nothing is cached and the next open tries
        // again.
        this.repository.getProjectInfo(config.appId, new AICSCallback<AICSProjectInfo>() {
            @Override
            public void onSuccess(AICSProjectInfo aicsProjectInfo) {
                Log.d(TAG, "init project info success:");
                AICSComponent.this.projectInfo = aicsProjectInfo;
                callbackSuccess(projectInfo, callback);
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "init project info error:" + code + " msg:" + message);
                callbackError(message, code, callback);
            }
        });
    }
}

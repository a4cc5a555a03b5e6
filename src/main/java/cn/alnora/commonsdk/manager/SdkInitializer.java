/*
 * Starts the push and share SDKs with the application held by AppContextHolder, once the user has
 * accepted the agreement. initJPush also hands an existing registration ID to PushManager, which
 * syncs the alias and class tags. initUmeng only creates the share API instance.
 */
package cn.alnora.commonsdk.manager;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.utils.push.PushManager;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMShareAPI;

/**
 * 第三方 SDK 的初始化，在用户同意协议之后调用，单例
 */
public final class SdkInitializer {

    private static volatile SdkInitializer instance;

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                if (instance == null) {
                    instance = new SdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 启动推送。已注册过的设备不会再收到注册广播，所以此时直接同步别名和班级标签。
     */
    public void initJPush() {
        Application application = AppContextHolder.getApplication();
        JPushInterface.init(application);
        // An empty ID means registration is still pending, and then nothing is synced here.
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(application))) {
            PushManager.getInstance().onRegistrationId(application);
        }
    }

    /**
     * 初始化友盟分享。
     */
    public void initUmeng() {
        // The returned instance is discarded; the call is made only for its side effect of setting
        // up the share API with the application context.
        UMShareAPI.get(AppContextHolder.getApplication());
    }
}

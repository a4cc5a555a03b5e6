/*
 * Keeps one process-wide copy of the server-supplied app config and an estimate of server time.
 * loadConfig always starts a server-time sync first, then either hands back the cached config or
 * fetches it. After a fetch it caches the result, posts an AppConfigUpdateEvent and calls the
 * callback. If the config's user has status 1, it then clears login info and shows a dialog that
 * leads to the login page. getServerTime projects forward from the last sync using
 * SystemClock.elapsedRealtime, which counts from boot and ignores changes to the wall clock.
 */
package cn.alnora.commonsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.ConfigRepository;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.event.AppConfigUpdateEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

/**
 * 后台获取配置，单例，包含逻辑：
 * - 同步服务器时间
 * - 检查用户状态，是否正常
 */
public class AppConfigManager {

    public static final String TAG = "g";
    public static final int DEFAULT_SOE_WEIGHT = 1;

    /**
     * Volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private volatile static AppConfigManager instance;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /* ********************* ↓↓↓ 配置获取逻辑 ↓↓↓ *********************** */

    private long serverTimeMillis;
    /**
     * Holds the elapsedRealtime reading taken when serverTimeMillis was stored; the two fields
     * only make sense as a pair.
     */
    private long elapsedRealtimeAtSync;
    private AppConfig config;

    /**
     * 跳转到登录页
     */
    private void goToLogin() {
        // Falls back to the application context when no activity is tracked, so the route can
        // still start.
        Context context = ActivityTracker.getInstance().getCurrentContext();
        Router.with(context == null ? UiUtils.getAppContext() : context).host("login").path("login")
                .putInt("skip_mode", 1)
                .afterStartAction(() -> ActivityTracker.getInstance().finishAllActivities())
                .forward();
    }

    public long getServerTime() {
        // Returns the device clock until the first good sync. After that it adds the elapsed time
        // since sync to the server time: synced at 1,000,000 when elapsedRealtime was 5,000, a
        // later reading of 8,000 gives 1,003,000.
        return (serverTimeMillis == 0) ? System.currentTimeMillis() : (serverTimeMillis + (SystemClock.elapsedRealtime() - elapsedRealtimeAtSync));
    }

    public Observable<Long> fetchServerTime() {
        // Builds a new repository on each call and returns the Observable without subscribing to
        // it.
        return new ConfigRepository(UiUtils.getApplication()).fetchSystemTime();

    }

    /**
     * Once cleared, the next loadConfig call goes back to the network.
     */
    public void clearConfig() {
        config = null;
    }

    public void syncServerTime() {
        fetchServerTime().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<Long>() {
            @Override
            protected void onSuccess(Long serverTimeMillis, int netStatus) {
                // Null or 0 replies are dropped, so the earlier sync or the device-clock fallback
                // stays in use.
                if (serverTimeMillis != null && serverTimeMillis != 0) {
                    AppConfigManager.this.serverTimeMillis = serverTimeMillis;
                    // The sync point is taken when the reply arrives, so the request's travel time
                    // is not corrected for.
                    elapsedRealtimeAtSync = SystemClock.elapsedRealtime();
                }

            }
        });
    }

    /**
     * 计算用户展示腾讯SOE的权重
     *
     * @return 配置中 1~100 的权重，否则为默认值
     */
    public int getTencentSoeWeight() {
        // Only 1 to 100 is accepted: 40 returns 40, while null, 0, -5 or 150 return the default 1.
        if (config != null && config.tencentSOEWeight != null && config.tencentSOEWeight > 0 && config.tencentSOEWeight <= 100) {
            return config.tencentSOEWeight;
        }
        return DEFAULT_SOE_WEIGHT;
    }

    /**
     * 加载配置，已加载时直接回调，之后可使用 {@link #getConfig()} 直接获取
     *
     * @param callback 配置加载的结果回调
     */
    public void loadConfig(ConfigCallback callback) {
        // The sync runs on every call, even when a cached config makes the method return early.
        syncServerTime();
        // With a cached config the callback runs at once, inside this call.
        if (config != null) {
            if (callback != null) {
                callback.onConfigLoaded(config);
            }
            return;
        }
        // Calls made before the first reply each start their own fetch, and the last reply to
        // arrive is what stays cached.
        new ConfigRepository(UiUtils.getApplication()).fetchAppConfig()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<AppConfig>() {
                    @Override
                    protected void onSuccess(AppConfig config, int netStatus) {
                        // A null reply is cached as null, so the next loadConfig fetches again.
                        AppConfigManager.this.config = config;

                        // 通知配置已更新
                        EventBus.getDefault().post(new AppConfigUpdateEvent());

                        if (callback != null) {
                            callback.onConfigLoaded(AppConfigManager.this.config);
                        }
                        // The status check runs after the callback, so callers get the config
                        // before any dialog appears.
                        if (config != null && config.user != null) {
                            AppConfig.User user = config.user;
                            if (user.status == 1) {
                                showTipDialog(user.tips);
                            }
                        }
                    }

                    @Override
                    protected void onError(String msg, int networkStatus, int businessStatus) {
                        LogUtils.debugWithTag(TAG, " check app config error : " + msg);
                        if (callback != null) {
                            callback.onConfigError(msg, networkStatus, businessStatus);
                        }
                    }
                });
    }

    private void showTipDialog(String tips) {
        // Login info is cleared before the activity check, so it is cleared even when no dialog
        // can be shown.
        ViewUtils.clearLoginInfo();
        Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // The dialog can't be cancelled and has no cancel button, so confirm and goToLogin are the
        // only way out.
        new CommonAlertDialog(currentActivity)
                .setBoldContent(tips)
                .disableCancel()
                .hideCancelButton()
                .setConfirmListener(v -> goToLogin())
                .show();
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * loadConfig gives the cached or fetched config to onConfigLoaded, or passes BaseObserver's
     * error message and codes to onConfigError.
     */
    public interface ConfigCallback {
        void onConfigLoaded(AppConfig config);

        void onConfigError(String message, int networkCode, int businessCode);

    }
}

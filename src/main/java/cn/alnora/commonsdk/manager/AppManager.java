/*
 * Singleton facade over AppConfigManager. Each getter asks that manager at call time and caches
 * nothing, so callers always see its current config and clock.
 */
package cn.alnora.commonsdk.manager;

import cn.alnora.commonsdk.entity.AppConfig;

/**
 * 应用的远程配置与服务器时间，取自 {@link AppConfigManager}
 */
public final class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * 尚未加载时为 null。
     */
    public AppConfig getAppConfig() {
        return AppConfigManager.getInstance().getConfig();
    }

    /**
     * 当前的服务器时间（毫秒），未同步时为本机时间。
     */
    public long getCurrentTime() {
        return AppConfigManager.getInstance().getServerTime();
    }
}

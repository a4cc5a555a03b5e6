/*
 * Process-wide holder of update state: one UpdateChecker, a lazily created HTTP service and the
 * updating flag, which UpdateHandler raises when a prompt starts and clears when it closes or the
 * download ends. Builder only collects a prompt listener and gives each UpdateHandler a fresh
 * PromptEntity.
 */
package cn.alnora.update;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.alnora.commonsdk.net.UpdateService;
import cn.alnora.update.core.UpdateChecker;
import cn.alnora.update.core.UpdateHandler;
import cn.alnora.update.core.UpdatePromptListener;
import cn.alnora.update.entity.PromptEntity;
import cn.alnora.update.service.UpdateHttpService;

/**
 * 应用更新的入口：newBuilder(activity).promptListener(...).build().update(updateEntity)
 */
public class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();

    private final UpdateChecker updateChecker = new UpdateChecker();

    private UpdateHttpService httpService;

    /**
     * 从弹出提示到提示关闭或下载结束之间为 true
     */
    private volatile boolean updating;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is kept as given, and the default UpdateDialog is built on it, so it must be
     * able to host a dialog.
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * 下载安装包所用的网络服务
     */
    public synchronized UpdateHttpService getHttpService() {
        if (httpService == null) {
            // The method is synchronized so concurrent first calls get one instance.
            // DownloadService uses this same instance for both download and cancelDownload, so a
            // cancel reaches the running download.
            httpService = new UpdateService();
        }
        return httpService;
    }

    public static final class Builder {

        private final Context context;
        private UpdatePromptListener promptListener;
        private final PromptEntity promptEntity = new PromptEntity();

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * 自定义更新提示，不设置时弹出 UpdateDialog
         */
        public Builder promptListener(UpdatePromptListener promptListener) {
            this.promptListener = promptListener;
            return this;
        }

        public UpdateHandler build() {
            return new UpdateHandler(context, promptListener, promptEntity);
        }
    }
}

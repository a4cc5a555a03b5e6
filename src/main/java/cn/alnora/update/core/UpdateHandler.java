/*
 * Drives one update from prompt to install. update raises UpdateManager's updating flag and shows
 * the prompt on the main thread. startDownload binds DownloadService and, through a wrapping
 * listener, unbinds, clears the flag and installs when the download ends. connection is non-null
 * exactly while a download is bound: this makes repeated startDownload calls no-ops and tells
 * onPromptClosed whether to clear the flag now or leave it to finishDownload.
 */
package cn.alnora.update.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import cn.alnora.update.UpdateManager;
import cn.alnora.update.entity.PromptEntity;
import cn.alnora.update.entity.UpdateEntity;
import cn.alnora.update.service.DownloadService;
import cn.alnora.update.widget.UpdateDialog;

import java.io.File;

/**
 * 一次应用更新：弹出提示，按提示里的操作下载安装包并安装
 */
public class UpdateHandler {

    private final Context context;
    private final UpdatePromptListener promptListener;
    private final PromptEntity promptEntity;
    /**
     * The prompt is built through this handler, so it runs on the main thread even when update is
     * called from a network thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ServiceConnection connection;

    public UpdateHandler(Context context, UpdatePromptListener promptListener, PromptEntity promptEntity) {
        this.context = context;
        this.promptListener = promptListener;
        this.promptEntity = promptEntity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 有更新时在主线程弹出提示；静默更新不提示，直接在后台下载
     */
    public void update(final UpdateEntity updateEntity) {
        // Null or no-update entities leave the updating flag untouched.
        if (updateEntity == null || !updateEntity.isHasUpdate()) {
            return;
        }
        // The flag is set before posting, so isUpdating is already true before the prompt appears.
        UpdateManager.getInstance().setUpdating(true);
        mainHandler.post(() -> {
            if (updateEntity.isSilent()) {
                startDownload(updateEntity, null);
            } else if (promptListener != null) {
                promptListener.showPrompt(updateEntity, this, promptEntity);
            } else {
                UpdateDialog.newInstance(updateEntity, this, promptEntity).show();
            }
        });
    }

    /**
     * 下载安装包，完成后安装（静默更新只在 isAutoInstall 时安装）
     *
     * @param listener 下载进度的监听，可为 null
     */
    public void startDownload(final UpdateEntity updateEntity, final DownloadService.DownloadListener listener) {
        // While a download is bound, further calls, for example a second click, are ignored.
        if (connection != null) {
            return;
        }
        final DownloadService.DownloadListener downloadListener = new DownloadService.DownloadListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                if (listener != null) {
                    listener.onProgress(progress, totalSize);
                }
            }

            @Override
            public void onCompleted(File file) {
                // Unbinding first means a listener that closes its prompt in onCompleted finds
                // connection null, so onPromptClosed clears the flag.
                finishDownload();
                // With a listener such as UpdateDialog, the file is always installed; a silent
                // update (null listener) installs it only when isAutoInstall is set.
                if (listener != null || updateEntity.isAutoInstall()) {
                    installApk(file);
                }
                if (listener != null) {
                    listener.onCompleted(file);
                }
            }

            @Override
            public void onError(Throwable error) {
                finishDownload();
                if (listener != null) {
                    listener.onError(error);
                }
            }
        };
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((DownloadService.DownloadBinder) service).start(updateEntity, downloadListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Context appContext = context.getApplicationContext();
        // Both bind and unbind use the application context, which must match for unbindService to
        // find this connection.
        appContext.bindService(new Intent(appContext, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 安装下载好的安装包
     */
    public void installApk(File apkFile) {
        // Returns false when no installer activity exists or FileProvider rejects the file.
        if (!DownloadService.installApk(context, apkFile)) {
            Toast.makeText(context, "无法打开安装界面，请到应用商店更新", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 不再提示这个版本
     */
    public void ignoreVersion(UpdateEntity updateEntity) {
        // String.valueOf produces the same digits that shouldSkipUpdate looks up, e.g. 207700
        // gives "207700".
        UpdateManager.getInstance().getUpdateChecker().ignoreVersion(context, String.valueOf(updateEntity.getVersionCode()));
    }

    /**
     * 提示关闭时调用；下载仍在进行时等下载结束
     */
    public void onPromptClosed() {
        // If a download is still bound, the flag is left for finishDownload to clear.
        if (connection == null) {
            UpdateManager.getInstance().setUpdating(false);
        }
    }

    private void finishDownload() {
        if (connection != null) {
            context.getApplicationContext().unbindService(connection);
            connection = null;
        }
        UpdateManager.getInstance().setUpdating(false);
    }
}

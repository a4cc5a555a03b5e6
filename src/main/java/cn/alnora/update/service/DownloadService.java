/*
 * A bound service that runs one package download through UpdateManager's UpdateHttpService and
 * relays the callbacks to the listener on the main thread. A static running flag, shared by all
 * instances, blocks a second start until the current download succeeds, fails or is cancelled in
 * onDestroy. installApk is a static helper that hands a finished file to the system installer.
 */
package cn.alnora.update.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.alnora.update.UpdateManager;
import cn.alnora.update.entity.UpdateEntity;

import java.io.File;

/**
 * 下载安装包的服务，由 UpdateHandler 绑定；下载回调都在主线程
 */
public class DownloadService extends Service {

    /**
     * 安装包放在缓存目录下的这个子目录里（FileProvider 的 comm_file_paths 共享缓存目录）
     */
    public static final String DOWNLOAD_DIR = "update";

    /**
     * Static and volatile so isRunning can be read from any thread without a service instance.
     */
    private static volatile boolean running;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Kept so that cancel can pass the same string as the tag to cancelDownload.
     */
    private String downloadUrl;

    /**
     * 下载进度与结果
     */
    public interface DownloadListener {
        void onStart();

        /**
         * @param progress 0 到 1
         */
        void onProgress(float progress, long totalSize);

        void onCompleted(File file);

        void onError(Throwable error);
    }

    public class DownloadBinder extends Binder {
        public void start(UpdateEntity updateEntity, DownloadListener listener) {
            DownloadService.this.start(updateEntity, listener);
        }
    }

    /**
     * 是否正在下载安装包
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed while a download is running, the download is cancelled
        // first.
        cancel();
        super.onDestroy();
    }

    private void start(UpdateEntity updateEntity, final DownloadListener listener) {
        // A second start returns without calling the listener at all.
        if (running) {
            return;
        }
        downloadUrl = updateEntity.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            // The error is reported synchronously on the caller's thread, before running is set,
            // so a later start can still proceed.
            listener.onError(new IllegalArgumentException("download url is empty"));
            return;
        }
        running = true;
        File dir = new File(getCacheDir(), DOWNLOAD_DIR);
        // For example, versionCode 207700 gives cacheDir/update/utalk_207700.apk.
        String fileName = "utalk_" + updateEntity.getVersionCode() + ".apk";
        UpdateManager.getInstance().getHttpService().download(downloadUrl, dir.getAbsolutePath(), fileName,
                new UpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        // The HTTP service may call back on any thread; posting keeps every
                        // listener call on the main thread.
                        mainHandler.post(listener::onStart);
                    }

                    @Override
                    public void onProgress(float progress, long totalSize) {
                        mainHandler.post(() -> listener.onProgress(progress, totalSize));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // running is cleared before posting, so isRunning is already false when
                        // the listener runs.
                        running = false;
                        mainHandler.post(() -> listener.onCompleted(file));
                    }

                    @Override
                    public void onError(Throwable error) {
                        running = false;
                        mainHandler.post(() -> listener.onError(error));
                    }
                });
    }

    private void cancel() {
        if (running) {
            // The URL serves as the tag that identifies the download to cancel.
            UpdateManager.getInstance().getHttpService().cancelDownload(downloadUrl);
            running = false;
        }
    }

    /**
     * 打开系统安装界面安装 apk，Android 7.0 起经 FileProvider（authority 为 包名.fileprovider）传文件
     *
     * @return 是否打开了安装界面
     */
    public static boolean installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}

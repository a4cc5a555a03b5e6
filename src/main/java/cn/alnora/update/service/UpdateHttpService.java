/*
 * A callback-based HTTP interface the update module depends on. DownloadService uses only download
 * and cancelDownload, passing the download URL as the cancel tag, and moves DownloadCallback
 * results to the main thread itself.
 */
package cn.alnora.update.service;

import java.io.File;
import java.util.Map;

/**
 * The network side of the update module: the update check and the package download.
 */
public interface UpdateHttpService {
    void asyncGet(String url, Map<String, Object> params, Callback callback);

    void asyncPost(String url, Map<String, Object> params, Callback callback);

    void download(String url, String destFileDir, String destFileName, DownloadCallback callback);

    void cancelDownload(String tag);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void onSuccess(File file);

        void onError(Throwable error);
    }
}

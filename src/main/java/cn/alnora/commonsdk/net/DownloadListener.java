/*
 * Callbacks for a download's lifecycle: start, progress with fraction and total size, block
 * completion, success and failure.
 */
package cn.alnora.commonsdk.net;

import cn.alnora.commonsdk.entity.DownloadTask;

/**
 * 下载监听
 */
public interface DownloadListener {
    void onStart(DownloadTask task);
    void onProgress(DownloadTask task, float progress, long fileSize);
    void onBlockSuccess(DownloadTask task);
    void onSuccess(DownloadTask task);
    void onError(DownloadTask task);
}

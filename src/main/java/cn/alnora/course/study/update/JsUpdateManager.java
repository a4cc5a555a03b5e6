/*
 * Downloads a JS resource archive, checks its MD5 against the value in its JsResource, unzips it
 * into the resource's unZipPath and reports each step to the registered listeners. One lazily
 * created instance holds the listener list, the download repository and a CompositeDisposable that
 * every download joins, so release() drops the listeners and disposes pending downloads together.
 * Download events reach onDownloadState through dispatchDownloadState, and the unzip outcome
 * reaches onUnzipResult through dispatchUnzipState. The download is subscribed and observed on the
 * RxJava io scheduler.
 */
package cn.alnora.course.study.update;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.RawRepository;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.commonsdk.net.DownloadMessageHandler;
import cn.alnora.commonsdk.net.DownloadObserver;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.course.study.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JsUpdateManager {
    private static final String TAG = "b";
    /**
     * Always iterated through a clone, so a listener may add or remove listeners from inside a
     * callback.
     */
    private ArrayList<Listener> listeners = new ArrayList<>();
    private RawRepository downloader;
    /**
     * Created on the first download and shared by every later one. release() clears it, which
     * disposes its downloads, and the same instance keeps accepting new ones.
     */
    private CompositeDisposable disposables;

    /**
     * These codes are shared by onDownloadState and onUnzipResult; for an unzip, STATE_SUCCESS
     * means the archive was checked and extracted.
     */
    public static final int STATE_START = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_UNZIP_ERROR = 2;
    public static final int STATE_SUCCESS = 3;

    /**
     * The JVM initializes this nested class, and so creates the instance, on the first getInstance
     * call.
     */
    private static final class Holder {
        private static final JsUpdateManager INSTANCE = new JsUpdateManager();
    }

    public static JsUpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Call back to upper layers to handle download status and decompression results
     */
    public interface Listener {

        /**
         * Download progress, success or failure.
         *
         * @param task downloadTask
         * @param state download state
         */
        void onDownloadState(DownloadTask task, int state);


        /**
         * Call back when unzipping is completed (success or failure).
         * @param task network download task
         * @param state unzip state
         */
        void onUnzipResult(DownloadTask task, int state);
    }

    /**
     * Add a status observer listener, call the upper layer to distribute the download
     * progress, success and failure, and unzip result notifications
     */
    public void addListener(Listener listener) {
        // A listener already present (by equals) is not added again, so it is called at most once
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an observer listener
     * @param listener target listener
     */

    public boolean removeListener(Listener listener) {
        return listeners.remove(listener);
    }

    /**
     * Clears the listeners and the pending downloads.
     */
    public void release() {
        if (listeners != null) {
            listeners.clear();
        }

        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * 发起任务下载
     */
    public void download(String url, String destFileDir, String destFileName, JsResource resource){
        // Both are created on the first call and reused afterwards; the repository gets the
        // application context.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        
        if (downloader == null) {
            downloader = new RawRepository(AppContextHolder.getApplication());
        }
        // The task's tag carries the JsResource, so onBlockSuccess can read its MD5 and unZipPath.
        downloader.fetchResponseBody(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DownloadObserver(DownloadTask.build()
                        .setDestFileDir(destFileDir)
                        .setDestFileName(destFileName)
                        .setCompositeDisposable(disposables)
                        .setTag(resource)
                        .setProgressHandler(new DownloadMessageHandler() {
                            @Override
                            public void onBlockSuccess(DownloadTask task) {
                                LogUtils.verboseWithTag(TAG,  "  blockComplete " + task.destFileDir + task.destFileName);
                                // Starts at 0, which equals STATE_START, and is replaced by a
                                // success or failure state before the finally block reports it.
                                int unzipState = 0;
                                JsResource jsResource = (JsResource) task.tag;
                                LogUtils.verboseWithTag(TAG, " blockComplete un zip ing id : " + jsResource.downloadUrl1);
                                try {
                                    String md5 = jsResource.md5;
                                    LogUtils.verboseWithTag(TAG, " file md5 " + md5);
                                    File downloadFile = new File(task.destFileDir, task.destFileName);
                                    String downloadFileMd5 = FileUtils.getFileMd5(downloadFile);
                                    LogUtils.verboseWithTag(TAG, " local file md5 " + downloadFileMd5);
                                    LogUtils.debugWithTag(TAG, " download file size : " + downloadFile.length());

                                    // The server MD5 is compared to FileUtils.getFileMd5 with
                                    // String.equals, so the two strings must match exactly, letter
                                    // case included.
                                    if (!md5.equals(downloadFileMd5)) {

                                        //delete the file when md5 check verify failed.
                                        if (downloadFile.exists()) {
                                            downloadFile.delete();
                                        }
                                        UiUtils.showToastOnMainThread(UiUtils.getStringById(R.string.cors_js_update_md5_check_failure));
                                        // The mismatched file has already been deleted, and this
                                        // exception type lets the catch block report it with a
                                        // different state from other unzip failures.
                                        throw new ChecksumException(" file md5 check is not consistent ", 108);
                                    }

                                    File destFile = new File(jsResource.unZipPath);
                                    // Every entry is checked before anything is extracted, so an
                                    // archive with even one entry outside destFile writes no
                                    // files.
                                    checkZipEntries(downloadFile, destFile);
                                    FileUtils.unzip(downloadFile.getAbsolutePath(), destFile.getAbsolutePath(), false);

                                    LogUtils.debugWithTag(TAG, " blockComplete un zip succeed id : " + jsResource.downloadUrl1);
                                    unzipState = STATE_SUCCESS;
                                    // The archive is deleted only after a successful unzip; after
                                    // any other unzip failure it stays in destFileDir.
                                    downloadFile.delete();

                                } catch (Exception e) {

                                    LogUtils.debugWithTag(TAG, " blockComplete unzip fail " + e.getMessage());
                                    e.printStackTrace();
                                    if (e instanceof ChecksumException) {
                                        unzipState = STATE_PROGRESS;
                                    } else {
                                        unzipState = STATE_UNZIP_ERROR;
                                    }
                                } finally {
                                    // Runs for every outcome, so each completed download produces
                                    // exactly one onUnzipResult call per listener.
                                    dispatchUnzipState(task, unzipState);
                                }

                            }

                            @Override
                            public void onError(DownloadTask task) {
                                // download error state
                                dispatchDownloadState(task, 4);
                            }

                            @Override
                            public void onProgress(DownloadTask task, float progress, long downloadSize) {
                                // Every progress event is reported as STATE_PROGRESS; the progress
                                // value and downloaded size are not passed to listeners.
                                dispatchDownloadState(task, STATE_PROGRESS);
                            }

                            @Override
                            public void onStart(DownloadTask task) {
                                dispatchDownloadState(task, STATE_START);
                            }

                            @Override
                            public void onSuccess(DownloadTask task) {
                                dispatchDownloadState(task, STATE_SUCCESS);
                            }
                        })
                        .build()) {});
    }

    /**
     * Resolves each entry name against destDir with getCanonicalPath, which removes ".." segments
     * and resolves symbolic links, and requires the result to be destDir itself or to start with
     * destDir plus a separator. With destDir /data/js, entry "a/b.js" gives /data/js/a/b.js and
     * passes, while "../x.js" gives /data/x.js and throws IOException. The trailing separator
     * keeps a sibling such as /data/jsx from matching.
     */
    private static void checkZipEntries(File zipFile, File destDir) throws IOException {
        String destPath = destDir.getCanonicalPath();
        String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryPath = new File(destDir, entry.getName()).getCanonicalPath();
                if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        }
    }

    private void dispatchDownloadState(DownloadTask task, int state) {
        // Iterating over a cast clone lets a listener remove itself during its callback without a
        // ConcurrentModificationException.
        for(Listener listener: (List<Listener>) listeners.clone()) {
            listener.onDownloadState(task, state);
        }
    }

    private void dispatchUnzipState(DownloadTask task, int state) {
        for(Listener listener: (List<Listener>) listeners.clone()) {
            listener.onUnzipResult(task, state);
        }
    }
}

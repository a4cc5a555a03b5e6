/*
 * Saves a ResponseBody to disk for a DownloadTask and reports progress through the task's
 * DownloadMessageHandler. The body is streamed into destFileName plus "_temp" inside destFileDir,
 * which is created if needed, and the file is renamed to destFileName only after all bytes are
 * written. Speed, progress and current size are written onto the shared task before each progress
 * message. Any exception inside onNext, including a failed rename, is stored in errorMsg and
 * reported as DOWNLOAD_FAIL instead of reaching onError.
 */
package cn.alnora.commonsdk.net;

import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.DownloadTask;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class DownloadObserver implements Observer<ResponseBody> {

    public static final String DOWNLOAD_FILE_TEMP_SUFFIX = "_temp";

    public final static String TAG  = "g";

    private DownloadTask downloadTask;

    public DownloadObserver(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Registers the subscription so the task's owner can cancel it, then posts DOWNLOAD_START;
        // each step is skipped when its task field is null.
        if(downloadTask.compositeDisposable != null){
            downloadTask.compositeDisposable.add(d);
        }
        if(downloadTask.progressHandler != null)
            downloadTask.progressHandler.sendMessage(DownloadMessageHandler.DOWNLOAD_START, downloadTask);
    }


    @Override
    public void onNext(ResponseBody responseBody) {
        String destFileDir = downloadTask.destFileDir;
        String destFileName = downloadTask.destFileName;
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        try {
            // contentLength() is -1 when the size is unknown; per then comes out negative, and the
            // per > 0 check below sends no progress.
            long total = responseBody.contentLength();
            is = responseBody.byteStream();

            File destFileParentPath = new File(destFileDir);
            if (!destFileParentPath.exists()) {
                destFileParentPath.mkdirs();
            }

            File destFile = new File(destFileParentPath, destFileName + DOWNLOAD_FILE_TEMP_SUFFIX);
            long current = 0;

            downloadTask.fileSize = total;
            fos = new FileOutputStream(destFile);
            long startTime = System.currentTimeMillis();
            float percentage = 0f;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                current += len;
                float per = current / (float) total;
                // Elapsed whole seconds, raised to 1 when under a second so the division below is
                // never by zero: 3000 bytes after 0.4 s gives a speed of 3000 bytes per second.
                long timeInterval = (System.currentTimeMillis() - startTime) / 1000;
                if (timeInterval == 0) {
                    timeInterval += 1;
                }
                long speed = current / timeInterval;

                // Progress is posted only when the fraction changed since the last read; for
                // example, with a total of 10000, reads of 2048 bytes give 0.2048, 0.4096 and so
                // on.
                if (per > 0 && per != percentage) {
                    downloadTask.speed = speed;
                    downloadTask.progress = per;
                    downloadTask.currentSize = current;
                    //回调进度
                    if(downloadTask.progressHandler != null)
                        downloadTask.progressHandler.sendMessage(DownloadMessageHandler.DOWNLOAD_PROGRESS, downloadTask);
                }
                percentage = per;
            }
            fos.flush();

            File destFileTemp = new File(destFileParentPath, destFileName);
            // A failed rename throws into the catch below, so a fully written body still ends as
            // DOWNLOAD_FAIL.
            boolean renameSucceed = destFile.renameTo(destFileTemp);
            if(!renameSucceed){
                throw new ChecksumException( " download ad temp file rename fail : " + destFile.getAbsolutePath(), 20011);
            }else{
                LogUtils.debugWithTag(TAG, " download ad rename succeed : " + destFileTemp.getAbsolutePath());
            }

            //回调下载成功
            if(downloadTask.progressHandler != null){
                // onBlockSuccess is called directly on this worker thread, while the success event
                // is posted to the main thread.
                downloadTask.progressHandler.onBlockSuccess(downloadTask);
                downloadTask.progressHandler.sendMessage(DownloadMessageHandler.DOWNLOAD_SUCCESS, downloadTask);
            }
        } catch (Exception e) {
            downloadTask.errorMsg = e;
            if(downloadTask.progressHandler != null)
                downloadTask.progressHandler.sendMessage(DownloadMessageHandler.DOWNLOAD_FAIL, downloadTask);
        } finally {
            // Closes both streams on success and on failure; an error while closing is only
            // printed.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        downloadTask.errorMsg = e;
        if(downloadTask.progressHandler != null)
            downloadTask.progressHandler.sendMessage(DownloadMessageHandler.DOWNLOAD_FAIL, downloadTask);
    }

    @Override
    public void onComplete() {

    }
}

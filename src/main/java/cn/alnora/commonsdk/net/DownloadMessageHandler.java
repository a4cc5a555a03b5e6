/*
 * Moves download events from the worker thread to the main thread. sendMessage posts an action
 * code and the DownloadTask to a Handler on the main looper, and handleMessage then dispatches the
 * event there to the matching DownloadListener callback. Every listener method defaults to a no-op
 * except onSuccess, which subclasses must implement.
 */
package cn.alnora.commonsdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.alnora.commonsdk.entity.DownloadTask;

public abstract class DownloadMessageHandler implements DownloadListener{
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_BLOK_SUCCESS = 2;
    public static final int DOWNLOAD_SUCCESS = 3;
    public static final int DOWNLOAD_FAIL = 4;

    /**
     * Bound to the main looper at construction, so callbacks run on the UI thread whichever thread
     * calls sendMessage.
     */
    protected UiHandler mHandler = new UiHandler(this, Looper.getMainLooper());

    protected static class UiHandler extends Handler{

        private DownloadMessageHandler owner;

        public UiHandler(DownloadMessageHandler owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            owner.handleMessage(msg);
        }

    }

    protected void handleMessage(Message msg){
        // The same DownloadTask object is sent for every event, so progress and fileSize are read
        // when the message is handled, not when it was sent.
        DownloadTask downloadTask = (DownloadTask) msg.obj;
        switch (msg.what){
            case DOWNLOAD_START:
                onStart(downloadTask);
                break;

            case DOWNLOAD_PROGRESS:
                onProgress(downloadTask, downloadTask.progress, downloadTask.fileSize);
                break;

            case DOWNLOAD_BLOK_SUCCESS:
                // Block success only clears queued messages; onBlockSuccess is not called from
                // here.
                removeMessage();
                break;

            case DOWNLOAD_SUCCESS:
                onSuccess(downloadTask);
                // Clearing the queue after onSuccess drops any progress messages still pending, so
                // no progress callback arrives after success.
                removeMessage();
                break;

            case DOWNLOAD_FAIL:
                onError(downloadTask);
                break;

            default:
                removeMessage();
                break;
        }
    }

    private void removeMessage(){
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    public void sendMessage(int action, DownloadTask downloadTask){
        mHandler.obtainMessage(action, downloadTask).sendToTarget();
    }

    @Override
    public void onStart(DownloadTask task) {

    }

    @Override
    public void onProgress(DownloadTask task, float progress, long fileSize) {

    }

    @Override
    public void onBlockSuccess(DownloadTask task) {

    }

    @Override
    public void onError(DownloadTask task) {

    }
}

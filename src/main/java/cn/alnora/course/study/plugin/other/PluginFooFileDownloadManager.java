/*
 * Downloads a URL into a local file for a Cordova plugin call and answers that call with a local
 * URL or an error message. One shared instance is reached through getImpl. Each startDownload
 * builds a fresh RawRepository and streams the response body on the RxJava io scheduler into a
 * DownloadObserver. That observer's handler resolves the CallbackContext from its success or error
 * callback.
 */
package cn.alnora.course.study.plugin.other;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.api.RawRepository;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.commonsdk.net.DownloadMessageHandler;
import cn.alnora.commonsdk.net.DownloadObserver;
import cn.alnora.course.study.util.ServerUrlProvider;

import io.reactivex.schedulers.Schedulers;

import org.apache.cordova.CallbackContext;

//文件下载
public class PluginFooFileDownloadManager {

    private static final String TAG = "PluginFooFileDownloadManager";

    // 内部类单例模式
    private static final class HolderClass {
        /**
         * The JVM creates this the first time HolderClass is touched, which happens only inside
         * getImpl, so the instance is built lazily and once without explicit locking.
         */
        private static final PluginFooFileDownloadManager INSTANCE = new PluginFooFileDownloadManager();
    }

    public static PluginFooFileDownloadManager getImpl() {
        return PluginFooFileDownloadManager.HolderClass.INSTANCE;
    }

    /**
     * synchronized covers only building and subscribing the chain. The transfer itself runs later
     * on an io thread, so several downloads can still overlap.
     */
    public synchronized void startDownload(CallbackContext callbackContext,String url, String filePath, String fileName) {

        RawRepository repository = new RawRepository(AppContextHolder.getContext());

        repository.fetchResponseBody(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DownloadObserver(DownloadTask.build().setDestFileDir(filePath)
                        .setDestFileName(fileName).setProgressHandler(new DownloadMessageHandler() {

                            @Override
                            public void onBlockSuccess(DownloadTask task) {

                            }

                            @Override
                            public void onSuccess(DownloadTask task) {
                                LogUtils.debugWithTag(TAG , " download  succeed : " +
                                        task.destFileDir + task.destFileName);
                                // The local URL is base URL + "/local" + dir + name, with no
                                // separator added, so filePath must end in one. For example, dir
                                // "/sdcard/dl/" and name "a.png" give base +
                                // "/local/sdcard/dl/a.png".
                                callbackContext.success(ServerUrlProvider.getBaseUrl() + "/local"
                                        + task.destFileDir + task.destFileName);
                            }

                            @Override
                            public void onError(DownloadTask task) {
                                task.errorMsg.printStackTrace();
                                LogUtils.debugWithTag(TAG , " download ad image error : " +
                                        task.errorMsg.getMessage());
                                // The JS side receives only the throwable's message text, which is
                                // null for exceptions created without a message.
                                callbackContext.error(task.errorMsg.getMessage());
                            }

                            @Override
                            public void onProgress(DownloadTask task, float percent, long speed) {

                            }

                            @Override
                            public void onStart(DownloadTask task) {

                            }
                        }).build()) {
                });
    }

    public void pauseAll() {

    }

}

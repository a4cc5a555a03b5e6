/*
 * Adapts the app's Rx repositories to the UpdateHttpService callbacks. asyncGet and asyncPost each
 * build a new StringRepository, apply RxSchedulers, and pass the callback either the string or a
 * ChecksumException. download streams a response body through DownloadObserver and maps its events
 * onto the download callback. Every observer receives the shared CompositeDisposable, which
 * cancelDownload clears.
 */
package cn.alnora.commonsdk.net;

import androidx.annotation.NonNull;

import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.api.RawRepository;
import cn.alnora.commonsdk.api.StringRepository;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.update.service.UpdateHttpService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

/**
 * 应用更新接口的请求
 */
public class UpdateService implements UpdateHttpService {

    /**
     * Set from the constructor; the no-argument constructor passes false.
     */
    private boolean debug;
    /**
     * Handed to every observer this instance creates; cancelDownload clears it.
     */
    private CompositeDisposable disposables;

    public UpdateService() {
        this(false);
    }

    public UpdateService(boolean debug) {
        this.debug = debug;
        this.disposables = new CompositeDisposable();
    }

    /**
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 回调
     */
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, Object> params, @NonNull final UpdateHttpService.Callback callback) {
        // A new repository is built for each call; nothing is cached between requests.
        StringRepository repository = new StringRepository(AppContextHolder.getContext());
        repository.fetchString(url, params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String s, int code) {
                        callback.onSuccess(s);
                    }

                    @Override
                    protected void onError(String message, int code, int type) {
                        // The message and code are wrapped in a ChecksumException; the type
                        // argument is dropped.
                        callback.onError(new ChecksumException(message, code));
                    }
                });
    }

    /**
     * @param url      请求地址
     * @param params   请求参数
     * @param callback 回调
     */
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, Object> params, @NonNull final UpdateHttpService.Callback callback) {
        // Hands on the result and maps errors as asyncGet does.
        StringRepository repository = new StringRepository(AppContextHolder.getContext());
        repository.postString(url, params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String s, int code) {
                        callback.onSuccess(s);
                    }

                    @Override
                    protected void onError(String message, int code, int type) {
                        callback.onError(new ChecksumException(message, code));
                    }
                });
    }

    @Override
    public void download(@NonNull String url, @NonNull String destFileDir, @NonNull String destFileName, @NonNull final UpdateHttpService.DownloadCallback callback) {
        RawRepository repository = new RawRepository(AppContextHolder.getContext());
        // Both subscription and observation use the io scheduler, so the response body is consumed
        // off the main thread.
        repository.fetchResponseBody(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DownloadObserver(DownloadTask.build()
                        .setDestFileDir(destFileDir)
                        .setDestFileName(destFileName)
                        .setUrl(url)
                        .setCompositeDisposable(disposables)
                        .setProgressHandler(new DownloadMessageHandler() {
                            @Override
                            public void onError(DownloadTask downloadTask) {
                                callback.onError(downloadTask.errorMsg);
                            }

                            @Override
                            public void onProgress(DownloadTask downloadTask, float progress, long totalSize) {
                                callback.onProgress(progress, totalSize);
                            }

                            @Override
                            public void onStart(DownloadTask downloadTask) {
                                callback.onStart();
                            }

                            @Override
                            public void onSuccess(DownloadTask downloadTask) {
                                // The finished file is rebuilt from the task's directory and name:
                                // directory "/cache" and name "app.apk" give "/cache/app.apk".
                                callback.onSuccess(new File(downloadTask.destFileDir, downloadTask.destFileName));
                            }

                            @Override
                            public void onBlockSuccess(DownloadTask downloadTask) {

                            }
                        })
                        .build()) {
                });
    }

    @Override
    public void cancelDownload(@NonNull String tag) {
        // The tag is ignored: clear disposes everything in the shared container, which can still
        // be used for later requests.
        disposables.clear();
    }
}

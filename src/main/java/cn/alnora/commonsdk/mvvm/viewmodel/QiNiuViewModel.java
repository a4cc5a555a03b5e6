/*
 * Uploads a local file to Qiniu storage in two steps. fetchUpToken asks the app server for a token
 * and zone, then send runs the blocking multipart POST of post on an io thread. upload starts the
 * chain, while cancelUpload and stop tear it down. The uploading flag and uploadCall let a cancel
 * on one thread stop the request on another. ProgressBody wraps the file body to post percent
 * events while OkHttp writes it. buildKey names the stored object from the folder, user id, time
 * and a random suffix.
 */
package cn.alnora.commonsdk.mvvm.viewmodel;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.mvvm.event.StatusEvent;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.UpToken;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.repository.manager.RepositoryManager;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 七牛云上传：先向服务器取上传凭证（getQiniuUpToken），再把文件以 multipart 表单（token、key、file）
 * POST 到凭证里 zone 指明的上传地址，走应用的 OkHttpClient。
 * <p>
 * Results arrive on {@link #getUploadResult()} as StatusEvent: type 3 progress (data: Integer
 * percent), 2 done (data: UpToken with domain, fileKey, fileType, filePath and size; the file is at
 * domain + "/" + fileKey), 1 failed (code {@link #ERROR_TOKEN}, {@link #ERROR_FILE},
 * {@link #ERROR_UPLOAD} or {@link #ERROR_CANCEL}). One upload runs at a time; a new one cancels the
 * running one without a result.
 */
public class QiNiuViewModel extends BaseViewModel<QiNiuViewModel.UpTokenModel> {
    private static final String TAG = QiNiuViewModel.class.getSimpleName();
    public static final int ERROR_TOKEN = -1;
    public static final int ERROR_CANCEL = -2;
    public static final int ERROR_FILE = 1;
    public static final int ERROR_UPLOAD = 2;

    private final MutableLiveData<StatusEvent> uploadResult = new MutableLiveData<>();
    /**
     * Written on the io thread in post and cancelled from the caller's thread in stop, hence
     * volatile; null when no POST is in flight.
     */
    private volatile Call uploadCall;
    /**
     * True from just before the token request until success, failure or stop; an error arriving
     * while it is false comes from a cancel and is ignored.
     */
    private volatile boolean uploading;

    public QiNiuViewModel(@NonNull Application application) {
        super(application);
        model = new UpTokenModel(application);
    }

    public MutableLiveData<StatusEvent> getUploadResult() {
        return uploadResult;
    }

    /**
     * Uploads one file.
     *
     * @param args [0] file type ("image", "audio", ...), [1] local path, [2] user id, [3] folder of
     *             the key ("other", "ucontent", ...)
     */
    public void upload(JSONArray args) {
        // Stopping first cancels any running request before a new one starts, so at most one
        // upload is live.
        stop();
        String fileType = args.optString(0);
        String path = args.optString(1);
        File file = new File(path);
        // A missing or non-file path fails at once with ERROR_FILE and a null message, before the
        // flag is set.
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            deliver(new StatusEvent<>(StatusEvent.TYPE_1, ERROR_FILE, null));
            return;
        }
        // The key is fixed now, so its timestamp is the time of this call, not of the POST.
        String key = buildKey(args.optString(3), args.optString(2), file.getName());
        // Set before subscribing so that cancelUpload during the token request still reports
        // ERROR_CANCEL.
        uploading = true;
        model.fetchUpToken().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<UpToken>(disposables) {
            @Override
            protected void onSuccess(UpToken token, int tag) {
                // A token lacking upToken or zone cannot address an upload host, so it counts as a
                // token failure.
                if (token == null || TextUtils.isEmpty(token.upToken) || TextUtils.isEmpty(token.zone)) {
                    finishWithError(ERROR_TOKEN, "no upload token");
                    return;
                }
                send(token, file, key, fileType);
            }

            @Override
            protected void onError(String message, int code, int tag) {
                super.onError(message, code, tag);
                finishWithError(ERROR_TOKEN, message);
            }
        });
    }

    /**
     * Stops the running upload; its observers hear a failure with code {@link #ERROR_CANCEL}.
     */
    public void cancelUpload() {
        // When idle nothing is posted, so calling it twice gives only one cancel event.
        if (uploading) {
            stop();
            deliver(new StatusEvent<>(StatusEvent.TYPE_1, ERROR_CANCEL, "cancel"));
        }
    }

    private void stop() {
        // The flag is cleared before the call is cancelled, so send treats the error that execute
        // throws as a cancel and drops it.
        uploading = false;
        clearDisposables();
        // Reading the volatile field once keeps the null check and the cancel on the same Call,
        // even if post replaces it meanwhile.
        Call call = uploadCall;
        if (call != null) {
            call.cancel();
        }
        uploadCall = null;
    }

    /** upload may be called off the main thread (the study player's plugin calls it from the web view's). */
    private void deliver(StatusEvent event) {
        // LiveData allows setValue only on the main thread; elsewhere postValue hands the event
        // over to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            uploadResult.setValue(event);
        } else {
            uploadResult.postValue(event);
        }
    }

    private void finishWithError(int code, String message) {
        LogUtils.debugWithTag(TAG, " upload failed : " + code + " " + message);
        // Cleared before delivery, so an observer that reacts synchronously by starting a new
        // upload keeps its new flag.
        uploading = false;
        deliver(new StatusEvent<>(StatusEvent.TYPE_1, code, message));
    }

    private void send(UpToken token, File file, String key, String fileType) {
        // tryOnError: a failure after a cancel (the call cancelled, the thread interrupted) is
        // dropped instead of reaching RxJava's global error handler.
        addDisposable(Observable.<UpToken>create(emitter -> {
                    try {
                        // post blocks until the response is read, so the emitter sends exactly one
                        // UpToken and then completes.
                        emitter.onNext(post(token, file, key, fileType));
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.tryOnError(e);
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(result -> {
                    // Success clears both the flag and the call reference, leaving the view model
                    // idle.
                    uploading = false;
                    uploadCall = null;
                    uploadResult.setValue(new StatusEvent<>(StatusEvent.TYPE_2, result));
                }, e -> {
                    uploadCall = null;
                    // With the flag already false, the upload was cancelled or replaced, and its
                    // failure is dropped without an event.
                    if (uploading) {
                        finishWithError(ERROR_UPLOAD, e.getMessage());
                    }
                }));
    }

    /**
     * The multipart POST to the upload host; answers {"key", "hash"} on success. Runs on an io
     * thread.
     */
    private UpToken post(UpToken token, File file, String key, String fileType) throws Exception {
        // The MIME type comes from the file extension, e.g. "photo.jpg" gives "image/jpeg";
        // unknown extensions fall back to application/octet-stream.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = new ProgressBody(RequestBody.create(
                MediaType.parse(mime == null ? "application/octet-stream" : mime), file));
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token.upToken)
                .addFormDataPart("key", key)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        String host = token.zone.contains("://") ? token.zone : "https://" + token.zone;
        Request request = new Request.Builder().url(host + "/").post(body).build();
        Call call = RepositoryManager.INSTANCE.obtainRepositoryComponent(getApplication()).okHttpClient().newCall(request);
        // Stored before execute so that stop on another thread can cancel this exact call while it
        // blocks.
        uploadCall = call;
        try (Response response = call.execute()) {
            // The body is read before the status check so a failure message carries the server's
            // text; try-with-resources closes the response on every path.
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("upload answered " + response.code() + " " + text);
            }
            // A body that is not JSON throws here and surfaces as ERROR_UPLOAD.
            JSONObject answer = new JSONObject(text);
            // The result copies the token fields and adds the stored key, the file type, the local
            // path and the local length. The stored key falls back to the requested one when the
            // answer lacks it.
            UpToken result = new UpToken();
            result.upToken = token.upToken;
            result.bucketName = token.bucketName;
            result.domain = token.domain;
            result.zone = token.zone;
            result.fileKey = answer.optString("key", key);
            result.fileType = fileType;
            result.filePath = file.getAbsolutePath();
            result.size = file.length();
            return result;
        }
    }

    /** folder/userId/millis_random.ext, e.g. "other/10001/1700000000000_3f2a9c.jpg". */
    private static String buildKey(String folder, String userId, String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The extension keeps its dot and is lowercased: "Photo.JPG" gives ".jpg", "a.tar.gz"
        // gives ".gz", and a name without a dot gives none.
        String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase();
        String name = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 6) + ext;
        StringBuilder key = new StringBuilder();
        // Empty folder or user id segments are left out, so an empty folder with user "10001"
        // gives "10001/" followed by the generated name.
        if (!TextUtils.isEmpty(folder)) {
            key.append(folder).append('/');
        }
        if (!TextUtils.isEmpty(userId)) {
            key.append(userId).append('/');
        }
        return key.append(name).toString();
    }

    /** Reports the share of the file written so far, in whole percent, as type-3 events. */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(@NonNull BufferedSink sink) throws IOException {
            // The wrapped file body reports the file's length, which becomes the total.
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int percent = -1;

                @Override
                public void write(@NonNull Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // An unknown or zero length reports 100 at once; otherwise, for example, 500
                    // of 2000 bytes written gives 25.
                    int now = total > 0 ? (int) (written * 100 / total) : 100;
                    // percent starts at -1, so the first write always posts; later writes post
                    // only when the whole percent changes, at most 101 events.
                    if (now != percent) {
                        percent = now;
                        // writeTo runs on the thread that called execute, the io thread here, so
                        // postValue is used.
                        uploadResult.postValue(new StatusEvent<>(StatusEvent.TYPE_3, now));
                    }
                }
            });
            body.writeTo(counting);
            // The Okio buffer holds written bytes until flushed; without this, the tail of the
            // file would not reach the request sink.
            counting.flush();
        }
    }

    /** Asks the app server for a Qiniu upload token. */
    public static class UpTokenModel extends BaseModel {
        public UpTokenModel(Application application) {
            super(application);
        }

        public Observable<UpToken> fetchUpToken() {
            // Returns the token request unscheduled; upload applies the schedulers.
            return repositoryManager.obtainService(CommonApiService.class).getQiniuUpToken();
        }
    }
}

/*
 * Wraps one file upload request as a Runnable: the static factory a forwards its arguments to the
 * private constructor, and run builds a single CallRet holding the caller's tag, a status code and
 * a message, then hands it to the callback's b method. The outcome depends only on whether the
 * file exists as a regular file.
 */
package com.netease.yunxin.nos.wrapper2;

import android.content.Context;

import com.netease.yunxin.nos.model.CallRet;
import com.netease.yunxin.nos.model.Callback;
import com.netease.yunxin.nos.model.WanNOSObject;

import java.io.File;

/**
 * One upload of a file to NetEase NOS. The NOS service is outside this build (its SDK is a
 * stand-in with no server), so run() checks the file and then reports through the callback that
 * the upload service is not available.
 */
public final class UploadTask implements Runnable {

    /** Status codes of the failure report. */
    public static final int CODE_FILE_MISSING = 400;
    public static final int CODE_UNAVAILABLE = 503;

    private final Context context;
    private final File file;
    private final Object tag;
    private final String uploadContext;
    private final WanNOSObject target;
    private final Callback callback;

    private UploadTask(Context context, File file, Object tag, String uploadContext, WanNOSObject target,
                       Callback callback) {
        this.context = context;
        this.file = file;
        this.tag = tag;
        this.uploadContext = uploadContext;
        this.target = target;
        this.callback = callback;
    }

    /**
     * Builds the task; uploadContext is the state kept by an earlier attempt (null for a new one).
     */
    public static UploadTask a(Context context, File file, Object tag, String uploadContext, WanNOSObject target,
                               Callback callback) {
        return new UploadTask(context, file, tag, uploadContext, target, callback);
    }

    @Override
    public void run() {
        CallRet ret = new CallRet();
        // The tag goes back unchanged, so the caller can match the report to the request that made
        // it.
        ret.a = tag;
        // A null file, a directory and a missing path all take this branch; for null the message
        // reads "file not found: null".
        if (file == null || !file.isFile()) {
            ret.b = CODE_FILE_MISSING;
            ret.c = "file not found: " + file;
        } else {
            ret.b = CODE_UNAVAILABLE;
            ret.c = "NOS upload service not available";
        }
        // With a null callback the result is dropped, and run returns without any signal.
        if (callback != null) {
            callback.b(ret);
        }
    }
}

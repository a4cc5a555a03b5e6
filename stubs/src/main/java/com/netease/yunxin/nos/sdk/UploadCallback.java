/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.sdk;

/** The outcome and progress of one upload. */
public interface UploadCallback {
    void onSuccess(Object tag, String objectName);

    void onFailure(Object tag, int code, String message);

    void onCanceled(Object tag);

    void onProgress(Object tag, long current, long total);
}

/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk;

/** The outcome of one request. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}

/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk;

/** A request in flight; the callback hears how it ended. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}

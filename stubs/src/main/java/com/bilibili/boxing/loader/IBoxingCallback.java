/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing.loader;

/** Told whether a media loaded. */
public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}

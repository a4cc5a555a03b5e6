/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk;

/** Receives the events of one observed source. */
public interface Observer<T> {
    void onEvent(T event);
}

/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.model;

/**
 * The upload task's events, under the names the app uses: a(String) an upload context to keep for
 * resuming, b(CallRet) a failure, c(CallRet) a cancel, a(Object,long,long) progress and
 * a(CallRet) success.
 */
public interface Callback {
    void a(String uploadContext);

    void b(CallRet ret);

    void c(CallRet ret);

    void a(Object tag, long current, long total);

    void a(CallRet ret);
}

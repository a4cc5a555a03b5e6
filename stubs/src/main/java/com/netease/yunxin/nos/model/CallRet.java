/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.model;

/** The result of an upload step: the caller's tag (a), a status code (b) and a message (c). */
public class CallRet {
    public Object a;
    public int b;
    public String c;
}

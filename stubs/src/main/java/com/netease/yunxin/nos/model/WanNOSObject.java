/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.model;

/** Where an upload goes (token, bucket, object name), and e, which the app fills from StringUtil.a(path). */
public class WanNOSObject {
    private final String token;
    private final String bucket;
    private final String objectName;
    public String e;

    public WanNOSObject(String token, String bucket, String objectName) {
        this.token = token;
        this.bucket = bucket;
        this.objectName = objectName;
    }
}

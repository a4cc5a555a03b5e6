/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.sdk;

import android.content.Context;

/** The uploader's state: the context it was set up with (none here, nothing sets it up). */
public class NosComponent {
    private Context context;

    public Context getContext() {
        return context;
    }
}

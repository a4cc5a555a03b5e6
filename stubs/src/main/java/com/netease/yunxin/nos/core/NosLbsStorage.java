/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.core;

import android.content.Context;

/** Stored upload-server addresses; none are kept here, so e(context) has nothing to reset. */
public class NosLbsStorage {
    public static void e(Context context) {
    }
}

/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.yunxin.nos.sdk.NosFacade;

/**
 * The resumable-upload cache: a() the preferences the upload state is kept in, a(path) and
 * b(path) forget the state ("fc/" + path) and the token ("bo/" + path) kept for a file.
 */
public class UploadCache {
    private static final String PREFS = "nos_upload_cache";

    public static SharedPreferences a() {
        Context context = NosFacade.getNosComponent().getContext();
        if (context == null) {
            throw new IllegalStateException("the NOS uploader has not been set up with a context");
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void a(String path) {
        a().edit().remove("fc/".concat(String.valueOf(path))).apply();
    }

    public static void b(String path) {
        a().edit().remove("bo/".concat(String.valueOf(path))).apply();
    }
}

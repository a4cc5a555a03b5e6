/*
 * Uploads one local file and keeps enough in the preferences from UploadCache.a() to resume it.
 * The string under "fc/" plus the path is passed to UploadTask as upload state, and the string
 * under "bo/" plus the path is parsed as the token to reuse. UploadResultCallback saves both each
 * time it gets a key and forwards every result to the caller's UploadCallback. After success or a
 * 403 failure it calls UploadCache.a(path) and UploadCache.b(path).
 */
package com.netease.yunxin.nos.wrapper2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yunxin.nos.core.NosLbsStorage;
import com.netease.yunxin.nos.core.UploadCache;
import com.netease.yunxin.nos.extra.StringUtil;
import com.netease.yunxin.nos.model.CallRet;
import com.netease.yunxin.nos.model.Callback;
import com.netease.yunxin.nos.model.WanNOSObject;
import com.netease.yunxin.nos.sdk.NosFacade;
import com.netease.yunxin.nos.sdk.NosToken;
import com.netease.yunxin.nos.sdk.UploadCallback;

import java.io.File;

public final class UploadRunnable implements Runnable {
    /**
     * Set by the caller before run() and dereferenced outside the try block, so it must be
     * non-null unless a saved token for this path replaces it.
     */
    public NosToken token;
    private UploadTask uploadTask;
    private final UploadCache cache;
    private String path;
    private Object tag;
    private UploadCallback callback;

    public UploadRunnable(UploadCache cache, String path, Object tag, UploadCallback callback) {
        this.cache = cache;
        this.path = path;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A saved token is looked up only when upload state exists, so a first upload keeps the
        // caller's token.
        String uploadState = readUploadState(path);
        NosToken nosToken = null;
        if (!TextUtils.isEmpty(uploadState)) {
            // 读取本地缓存的 token
            String token = UploadCache.a().getString("bo/".concat(String.valueOf(path)), null);
            if (token != null) {
                nosToken = NosToken.parseTokenFromString(token);
            }
            if (nosToken != null) {
                this.token = nosToken;
            }
        }
        WanNOSObject info = new WanNOSObject(this.token.getToken(), this.token.getBucket(), this.token.getObjectName());
        info.e = StringUtil.a(path);
        // Exceptions from building or running the task become onFailure with code 400 and the
        // exception message, and run() then returns normally.
        try {
            // This token is saved with each key and supplies the object name reported on success.
            uploadTask = UploadTask.a(NosFacade.getNosComponent().getContext(), new File(path), this.tag, uploadState, info, new UploadResultCallback(cache, path, this.token, callback));
            uploadTask.run();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(tag, 400, "exception: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null when nothing is saved; a null path gives the key "fc/null".
     */
    private static String readUploadState(String path) {
        return UploadCache.a().getString("fc/".concat(String.valueOf(path)), null);
    }

    static final class UploadResultCallback implements Callback {
        private final UploadCache cache;
        private String path;
        private NosToken token;
        private UploadCallback callback;

        UploadResultCallback(UploadCache cache, String path, NosToken token, UploadCallback callback) {
            this.cache = cache;
            this.path = path;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public final void a(String key) {
            saveDraft(path, key, token);
        }

        /**
         * The caller is told first. Code 403 then triggers the same UploadCache calls as success,
         * and any other code calls NosLbsStorage.e instead.
         */
        @Override
        public final void b(CallRet ret) {
            if (callback != null) {
                callback.onFailure(ret.a, ret.b, ret.c);
            }
            if (ret.b == 403) {
                UploadCache.a(path);
                UploadCache.b(path);
            } else {
                NosLbsStorage.e(NosFacade.getNosComponent().getContext());
            }
        }

        @Override
        public final void c(CallRet ret) {
            if (callback != null) {
                callback.onCanceled(ret.a);
            }
        }

        @Override
        public final void a(Object param, long count, long total) {
            if (callback != null) {
                callback.onProgress(param, count, total);
            }
        }

        @Override
        public final void a(CallRet ret) {
            UploadCache.a(path);
            UploadCache.b(path);
            if (callback != null) {
                callback.onSuccess(ret.a, token.getObjectName());
            }
        }

        /**
         * Writes under the same "fc/" and "bo/" keys that run() reads, each through its own editor
         * and apply().
         */
        private static void saveDraft(String path, String key, NosToken token) {
            SharedPreferences.Editor editor = UploadCache.a().edit();
            editor.putString("fc/".concat(String.valueOf(path)), key);
            editor.apply();

            editor = UploadCache.a().edit();
            editor.putString("bo/".concat(String.valueOf(path)), NosToken.saveTokenToString(token));
            editor.apply();
        }
    }
}

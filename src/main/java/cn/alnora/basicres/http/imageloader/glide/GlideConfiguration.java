/*
 * Glide module that makes Glide fetch GlideUrl images through an OkHttp client built from a
 * builder that ServerRedirect.apply has prepared, so images use the same client settings. Glide
 * invokes registerComponents while it sets itself up; applyOptions leaves Glide's defaults as they
 * are.
 */
package cn.alnora.basicres.http.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import cn.alnora.repository.ServerRedirect;
import okhttp3.OkHttpClient;

/**
 * Glide 模块（清单 meta-data 声明）：图片经 OkHttp 加载，应用服务器设置（ServerRedirect）。
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace rather than append, so no other GlideUrl-to-InputStream loader remains to take
        // the request before the OkHttp one.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(ServerRedirect.apply(new OkHttpClient.Builder()).build()));
    }
}

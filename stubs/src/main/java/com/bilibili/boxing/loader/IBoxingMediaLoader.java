/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing.loader;

import android.widget.ImageView;

import com.bilibili.boxing.model.entity.BaseMedia;

/** Shows media in image views (the app implements it with Glide). */
public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, BaseMedia media, int width, int height);

    void displayRaw(ImageView img, BaseMedia media, int width, int height, IBoxingCallback callback);

    void displayVideo(ImageView img, BaseMedia media, IBoxingCallback callback);
}

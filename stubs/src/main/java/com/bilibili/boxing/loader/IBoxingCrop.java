/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;

/** Crops a picked image (the app implements it with the system crop activity). */
public interface IBoxingCrop {
    void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropOption, BaseMedia media, int requestCode);

    Uri onCropFinish(int resultCode, Intent data);
}

/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing;

import com.bilibili.boxing.loader.IBoxingCrop;

/** Holds the cropper the app registers at start-up; the picker hands it an image to crop. */
public class BoxingCrop {
    private static final BoxingCrop INSTANCE = new BoxingCrop();

    private IBoxingCrop crop;

    private BoxingCrop() {
    }

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingCrop crop) {
        this.crop = crop;
    }

    /** Read by the picker activity: the registered cropper, or null. */
    public IBoxingCrop getCrop() {
        return crop;
    }
}

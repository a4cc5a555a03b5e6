/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing.model.config;

import java.io.Serializable;

/**
 * What the picker offers: single or multiple images, a video, or the camera only; how many
 * items may be picked; whether a camera entry is shown (by its icon); whether a single picked
 * image is cropped first (by the cropper registered with BoxingCrop).
 */
public class BoxingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO, ONLY_CAMERA
    }

    private final Mode mode;
    private int maxCount = 9;
    private int cameraIcon;
    private BoxingCropOption cropOption;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig withMaxCount(int count) {
        maxCount = count;
        return this;
    }

    /** Shows a camera entry with this drawable as its icon. */
    public BoxingConfig needCamera(int iconRes) {
        cameraIcon = iconRes;
        return this;
    }

    public BoxingConfig withCropOption(BoxingCropOption option) {
        cropOption = option;
        return this;
    }

    /** Read by the picker activity. */
    public Mode getMode() {
        return mode;
    }

    /** Read by the picker activity: at most this many items (1 for single image and video). */
    public int getMaxCount() {
        return mode == Mode.MULTI_IMG ? Math.max(1, maxCount) : 1;
    }

    /** Read by the picker activity: the camera entry's icon, 0 for no camera entry. */
    public int getCameraIcon() {
        return cameraIcon;
    }

    /** Read by the picker activity: how to crop a single picked image, null for no crop. */
    public BoxingCropOption getCropOption() {
        return cropOption;
    }
}

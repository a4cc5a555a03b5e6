/*
 * Gives a second entry point for saving a bitmap to the album and passes straight through to
 * ImageSaveUtils.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Same as {@link ImageSaveUtils#saveBitmapToAlbum}.
     */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap) {
        return ImageSaveUtils.saveBitmapToAlbum(context, bitmap);
    }
}

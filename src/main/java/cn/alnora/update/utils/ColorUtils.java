/*
 * Resolves a color resource to an ARGB int through ContextCompat, which picks the right platform
 * call for the running Android version.
 */
package cn.alnora.update.utils;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 颜色工具类
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * 取颜色资源的色值
     */
    @ColorInt
    public static int getColor(Context context, @ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}

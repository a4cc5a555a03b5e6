/*
 * Reads system bar sizes from the platform's own dimension resources, and sets the
 * translucent-status flag on a window.
 */
package cn.alnora.basicres.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * Lets the content draw under a translucent status bar.
     */
    public static void setTranslucent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // Looks the framework resource up by name at run time. An id of 0 means the device has no
        // such dimension, and the size is then reported as 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

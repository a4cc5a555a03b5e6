/*
 * Reads the host app's own package info to report its version code, with 0 standing for any
 * failure.
 */
package cn.alnora.aics.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The host app's version code, or 0 when it cannot be read.
     */
    public static long getVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only the version code is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }
}

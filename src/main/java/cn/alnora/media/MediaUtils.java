/*
 * Static helpers that store a Wi-Fi tip timestamp in private SharedPreferences, hide and restore
 * system UI flags on the decor view reached through x.e(context), and format or parse numbers.
 * hideSystemUi and restoreSystemUi share savedSystemUiVisibility, so a restore must follow a hide.
 */
package cn.alnora.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import cn.jzvd.x;

import java.util.Locale;

public class MediaUtils {

    private static final String TAG = "e";

    public static final String WIFI_TIP_PREFS_NAME = "JZVD_WIFI_TIP";

    public static final String WIFI_TIP_TIME_KEY = "wifi_tip_time";

    public static final String STATUS_BAR_TAG = "TAG_STATUS_BAR";

    public static final String OFFSET_TAG = "TAG_OFFSET";

    public static final int SYSTEM_UI_FLAG_NONE = -123;

    /**
     * Flags read by the last hideSystemUi; a second hide without a restore in between overwrites
     * them with the hidden flags.
     */
    public static int savedSystemUiVisibility;

    private static final long MEGABYTE = 1048576L;


    public static void saveWifiTipTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(WIFI_TIP_PREFS_NAME,Context.MODE_PRIVATE).edit();
        editor.putLong(WIFI_TIP_TIME_KEY,System.currentTimeMillis()).apply();
    }

    public static long getWifiTipTime(Context context) {
        // Gives 0 when saveWifiTipTime has never run.
        return  context.getSharedPreferences(WIFI_TIP_PREFS_NAME,Context.MODE_PRIVATE).getLong(WIFI_TIP_TIME_KEY,0);
    }


    @SuppressLint("NewApi")
    public static void hideSystemUi(Context context) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY is added only on KitKat and later.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        MediaUtils.savedSystemUiVisibility = x.e(context).getDecorView().getSystemUiVisibility();
        x.e(context).getDecorView().setSystemUiVisibility(uiOptions);
    }


    @SuppressLint("NewApi")
    public static void restoreSystemUi(Context context) {
        x.e(context).getDecorView().setSystemUiVisibility(MediaUtils.savedSystemUiVisibility);
    }



    /**
     * 0 gives "0K", 512 gives "0.50K", 1572864 gives "1.50M". Sizes below 1048576, negatives
     * included, take the K branch. The math runs in float, so very large sizes lose precision, and
     * the default locale may print a comma as the decimal mark.
     */
    public static String formatSize(long size) {
        float s = size;
        if (size == 0) {
            return "0K";
        } else if (size >= MEGABYTE) {
            return String.format(Locale.getDefault(), "%.2f", (double) (s / (float) MEGABYTE)) + "M";
        } else {
            return String.format(Locale.getDefault(), "%.2f", (double) (s / (float) 1024.0)) + "K";
        }
    }

    /**
     * Anything that is not a positive long gives 0: "-5", "0", "abc", an overflowing number, and
     * null, for which Long.parseLong throws NumberFormatException.
     */
    public static long parseLongSafe(String s) {
        try {
            final long value = Long.parseLong(s);
            return value > 0 ? value : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }


}

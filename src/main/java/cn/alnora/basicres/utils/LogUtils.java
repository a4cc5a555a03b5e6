/*
 * Thin wrappers over android.util.Log that write only while a static switch is on. The switch
 * starts at BuildConfig.DEBUG, and setEnabled changes it for the whole process. The WithTag,
 * Message and log variants forward to v or debug, with the Message forms using a fixed default
 * tag.
 */
package cn.alnora.basicres.utils;

import android.util.Log;

import cn.alnora.basicres.BuildConfig;

/**
 * Logcat output, off in release builds until switched on (the developer option in "About").
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "utalk";

    private static boolean enabled = BuildConfig.DEBUG;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null", so Log is never handed
            // null.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void verboseWithTag(String tag, String msg) {
        v(tag, msg);
    }

    public static void verboseMessage(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debugMessage(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}

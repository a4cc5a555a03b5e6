/*
 * Static helpers for dp-to-pixel conversion, screen width, layout inflation and starting
 * activities, plus a lazily created singleton whose only state is a Handler on the main thread.
 * Starts without an explicit activity go through UiUtils.startActivityWithFallback, and
 * startActivitySafely wraps that call to drop an unhandled intent with a debug log. dip2px,
 * inflate and startActivityWithFallback only forward to their counterparts.
 */
package cn.alnora.basicres.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Density conversions, inflation and activity starts that need no particular activity at hand.
 */
public class DensityUtils {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DensityUtils instance;

    /**
     * Bound to the main looper, so work posted to it runs on the UI thread whichever thread called
     * getInstance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context argument is never read; any context, or null, returns the same process-wide
     * instance.
     */
    public static DensityUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (DensityUtils.class) {
                if (instance == null) {
                    instance = new DensityUtils();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so the result is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * With a parent and attachToRoot false, the parent only supplies layout params and the
     * returned view is the inflated root, not the parent.
     */
    public static View inflateView(Context context, int layoutRes, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot);
    }

    public static View inflate(Context context, int layoutRes, ViewGroup parent, boolean attachToRoot) {
        return inflateView(context, layoutRes, parent, attachToRoot);
    }

    /**
     * Starts from the current activity, else from the application with a new task.
     */
    public static void startActivity(Intent intent) {
        UiUtils.startActivityWithFallback(intent);
    }

    public static void startActivityWithFallback(Intent intent) {
        UiUtils.startActivityWithFallback(intent);
    }

    public static void startActivity(Activity activity, Class<? extends Activity> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    /**
     * Like startActivity, but an intent that no activity handles is dropped.
     */
    public static void startActivitySafely(Intent intent) {
        // Only ActivityNotFoundException is caught; any other failure from the start still reaches
        // the caller.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.debugWithTag("DensityUtils", "no activity for " + intent);
        }
    }
}

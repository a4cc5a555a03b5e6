/*
 * Collects static UI helpers that read the application, the main handler and the main thread id
 * from AppContextHolder, so they work without a caller's context. Toasts, resources, unit
 * conversion, screen sizes and activity starts all go through that application context. Threading
 * helpers compare the current thread id with the stored main thread id and post to the shared main
 * handler. Toasts differ by API level: below Android O one cached toast is reused, and from O on
 * the work goes to ToastUtils2's centred slot.
 */
package cn.alnora.basicres.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.lifecycle.delegate.ActivityTracker;

public class UiUtils {
    /**
     * Single toast reused below Android O; it is created once with the application context and
     * afterwards only has its text changed.
     */
    private static Toast cachedToast;

    public static void showToast(String text) {
        // Below O the cached toast gets new text and is shown again, so quick successive calls
        // replace the text instead of queueing. From O on, the centred helper in ToastUtils2
        // handles it. This method does not switch threads itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (cachedToast == null) {
                Application app = AppContextHolder.getApplication();
                cachedToast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            }
            cachedToast.setText(text);
            cachedToast.show();
        } else {
            Application app = AppContextHolder.getApplication();
            ToastUtils2.showCenterToast(app, text);
        }
    }

    public static Context getAppContext() {
        return AppContextHolder.getApplication();
    }

    public static Application getApplication() {
        return AppContextHolder.getApplication();
    }

    public static Handler getMainHandler() {
        return AppContextHolder.getMainHandler();
    }

    public static void runOnMainThread(Runnable r) {
        if (isMainThread()) {
            // On the main thread the runnable runs inline and has finished when this returns; on
            // any other thread it is only queued and runs later.
            r.run();
        } else {
            postOnMainHandler(r);
        }
    }

    public static boolean postOnMainHandler(Runnable r) {
        return getMainHandler().post(r);
    }

    public static boolean postDelayedOnMainHandler(Runnable r, long delayMillis) {
        return getMainHandler().postDelayed(r, delayMillis);
    }

    public static void removeFromMainHandler(Runnable r) {
        getMainHandler().removeCallbacks(r);
    }

    public static boolean isMainThread() {
        // Compares the kernel thread id of the caller with the id AppContextHolder stored for the
        // main thread.
        return android.os.Process.myTid() == getMainThreadId();
    }

    public static long getMainThreadId() {
        return AppContextHolder.getMainThreadId();
    }

    public static Drawable getDrawableById(int id) {
        // Uses getDrawable without a theme, so theme attributes inside the drawable are not
        // resolved.
        return getResources().getDrawable(id);
    }

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(getAppContext(), colorResId);
    }

    public static String getStringById(int id) {
        return getResources().getString(id);
    }

    /**
     * 同 {@link #getStringById(int)}
     */
    public static String getString(int id) {
        return getStringById(id);
    }

    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static ColorStateList getColorStateList(int tvCategoryColor) {
        return getResources().getColorStateList(tvCategoryColor);
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static View inflateLayout(int resId) {
        // With a null root, the layout params of the layout's root element are dropped; the caller
        // sets them when adding the view.
        return LayoutInflater.from(getAppContext()).inflate(resId, null);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.75, 10 dp gives 27.5 +
        // 0.5, cast to 28 px.
        return (int) (dp * getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 同 {@link #dpToPx(int)}
     */
    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(int px) {
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, cast to 10 dp.
        return (int) (px / getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        // Uses the given context's metrics, which include the user's font scale, and truncates
        // instead of rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void showToastFromResource(int resId) {
        // The string is resolved on the calling thread and then shown on the main thread.
        showToastOnMainThread(getStringById(resId));
    }

    public static void showToastOnMainThread(String text) {
        if (isMainThread()) {
            showToastNow(text);
        } else {
            // Off the main thread the toast is posted; the posted runnable calls showToast, which
            // performs the same steps as showToastNow.
            UiUtils.postOnMainHandler(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showToast(text);
                }
            });
        }
    }

    private static void showToastNow(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (cachedToast == null) {
                Application app = AppContextHolder.getApplication();
                cachedToast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            }
            cachedToast.setText(text);
            cachedToast.show();
        } else {
            Application app = AppContextHolder.getApplication();
            ToastUtils2.showCenterToast(app, text);
        }
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the app's usable display area, which may leave out system bars;
        // getRealScreenHeight uses getRealMetrics to get the full physical height.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getRealScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }


    public static void startActivityWithFallback(Intent i) {
        // Starting from the tracked current activity keeps the new screen in that activity's task.
        // Without a current activity the application context is used, and it needs
        // FLAG_ACTIVITY_NEW_TASK or Android rejects the start.
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.startActivity(i);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(i);
        }
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            // Does nothing when the view has no parent or the parent is not a ViewGroup.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    public static boolean canScrollUp(View view) {
        if (view == null) {
            return false;
        }

        // Direction -1 asks whether content can still move toward its top. Before API 14, list
        // views are judged by the first visible position and the first child's top against the
        // padding, and other views also by scrollY.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    public static int withAlpha(int alpha, int color) {
        // Keeps the red, green and blue channels of color and replaces its alpha with the given
        // alpha, which is expected to be 0 to 255.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int blendColors(float fraction, int src, int dst) {
        if (src == dst) {
            // If the colors are the same, return early
            return src;
        }
        final int srcRed = Color.red(src);
        final int srcBlue = Color.blue(src);
        final int srcGreen = Color.green(src);
        final int srcAlpha = Color.alpha(src);
        final int dstRed = Color.red(dst);
        final int dstBlue = Color.blue(dst);
        final int dstGreen = Color.green(dst);
        // Each channel is src + (dst - src) * fraction, truncated to int, so fraction 0 gives src
        // and 1 gives dst. Opaque black to opaque white at 0.5 gives 127 in each colour channel,
        // and alpha stays 255.
        return Color.argb((int) (srcAlpha + fraction * (Color.alpha(dst) - srcAlpha)),
                (int) (srcRed + (dstRed - srcRed) * fraction),
                (int) (srcGreen + (dstGreen - srcGreen) * fraction),
                (int) (srcBlue + (dstBlue - srcBlue) * fraction));
    }

}

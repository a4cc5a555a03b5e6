/*
 * Resizes an activity's content root to follow the on-screen keyboard. assistActivity builds an
 * instance that registers a global layout listener on the first child of the content frame. On
 * each layout pass it measures the usable window height and, if that changed, sets the child's
 * layout height and requests a new layout. The listener holds the instance, so the caller doesn't
 * need to keep it.
 */
package cn.alnora.course.study.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android_bug5497解决方案，此方案适合于 activity 不处于 fullscreen 的场合
 *
 */

public class AndroidBug5497Workaround {
    private View contentView;//activity的根View
    private int usableHeightPrevious;//View中可见高度
    private FrameLayout.LayoutParams contentLayoutParams;//对应Activity的xml布局文件中的根视图
    private int screenHeight;//手机高度
    private Activity activity;

    /**
     * This needs the content frame to already have a first child with FrameLayout.LayoutParams; a
     * missing child or other params type throws here.
     */
    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);//相当于Activity设置的setContentView();
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        this.contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Uses the top edge of the window's visible display frame as the status bar height.
     */
    private int computeStatusBarHeight() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always applies a height;
        // later passes with the same height return early.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = computeUsableHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//如果Android版本低于4.4，则不会自动计算状态栏的高度
                usableHeightSansKeyboard = usableHeightSansKeyboard - computeStatusBarHeight();
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                contentLayoutParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();//让View即刻请求布局，以上参数只有在此时才会应用到布局上
            // This is recorded only after applying, so the layout triggered by requestLayout sees
            // an unchanged height and stops instead of looping through the listener.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Call this after setContentView, since the constructor reads the content frame's first child;
     * each call registers another listener.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }


    /**
     * 获取放置内容的矩形区域的可用高度，即去掉虚拟键盘，底部虚拟键盘，顶部状态栏的高度，等等
     */
    private int computeUsableHeight() {
        // Example: with a visible frame from top 60 to bottom 1800, API 19 and later return 1740 +
        // 60 = 1800, while older versions return 1740.
        int statusBarHeight = computeStatusBarHeight();
        Rect localRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(localRect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return (localRect.bottom - localRect.top + statusBarHeight);//Android版本不低于4.4时加上statusBarHeight
        } else {
            return (localRect.bottom - localRect.top);
        }

    }
}

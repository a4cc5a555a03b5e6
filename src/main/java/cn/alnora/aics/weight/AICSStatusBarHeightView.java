/*
 * Spacer view whose height is always forced to the status bar height but never below 20 dp, so
 * layouts can reserve room under a translucent status bar.
 */
package cn.alnora.aics.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.alnora.basicres.utils.StatusBarUtils;

/**
 * Description: replace status bar height auto
 *
 */
public class AICSStatusBarHeightView extends View {
    public AICSStatusBarHeightView(Context context) {
        super(context);
    }

    public AICSStatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AICSStatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY fixes the height whatever the parent asks; at density 2.0 the floor is 40 px, so
        // a 48 px status bar gives 48 and a reported 0 gives 40. The width spec passes through
        // unchanged.
        int heightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(StatusBarUtils.getStatusBarHeight(getContext()),
                        dpToPxRounded(getContext(), 20f)),
                MeasureSpec.EXACTLY
        );
        super.onMeasure(widthMeasureSpec, heightSpec);
    }


    public static float getDensity(final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    public static float dpToPx(final Context context, final float dp) {
        if (context == null) {
            // A null context yields -1, which dpToPxRounded turns into 0 because (int)(-0.5)
            // truncates toward zero.
            return -1.0f;
        }
        return dp * getDensity(context);
    }

    public static int dpToPxRounded(final Context context, final float dp) {
        final float density = dpToPx(context, dp);
        // Adding 0.5 before the cast rounds positive values half up: 20 dp at density 2.625 is
        // 52.5 px, giving 53.
        return (int) (density + 0.5f);
    }

    public static float pxToDp(final Context context, final float px) {
        if (context == null) {
            return -1.0f;
        }
        return px / getDensity(context);
    }
}

/*
 * Clips views to a rounded rectangle or a centered circle through ViewOutlineProvider. The setters
 * install a provider and turn on clipToOutline; the provider is asked for the outline again
 * whenever the system rebuilds it, so it follows size changes. clearClip turns clipping off.
 */
package cn.alnora.commonsdk.utils;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import cn.alnora.basicres.utils.UiUtils;

/**
 * Outline clipping exists from API 21; this annotation only silences lint, so callers on older
 * versions must check the version themselves.
 */
@TargetApi(21)
public class ViewOutlineUtils {

    /**
     * 设置圆角/椭圆的基底剪裁
     * @param view 端剪裁的view
     * @param radiusDp 圆角半径（dp）
     */
    public static void setRoundClip(View view, int radiusDp) {
        view.setClipToOutline(true);
        // The radius is converted from dp to pixels once, here, and then stays fixed for the
        // provider.
        view.setOutlineProvider(new RoundRectOutlineProvider(UiUtils.dpToPx(radiusDp)));
    }


    /**
     * 设置圆角/椭圆的基底剪裁
     * @param view 端剪裁的view
     */
    public static void setOvalClip(View view) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new OvalOutlineProvider());
    }


    /**
     * The provider stays installed, so the outline still shapes elevation shadows; only clipping
     * stops.
     */
    public static void clearClip(View view) {
        view.setClipToOutline(false);
    }

    static class RoundRectOutlineProvider extends ViewOutlineProvider {

        /**
         * In pixels, already converted by setRoundClip.
         */
        private float radius;

        public RoundRectOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect viewRect = new Rect();
            // The view's own width and height are used. The outline is rebuilt at
            // the view's own origin.
            viewRect.set(0, 0, view.getWidth(), view.getHeight());
            Rect selfRect = new Rect(0, 0, viewRect.right - viewRect.left, viewRect.bottom - viewRect.top);
            outline.setRoundRect(selfRect, radius);
        }
    }

    static class OvalOutlineProvider extends ViewOutlineProvider {

        public OvalOutlineProvider() {
        }

        /**
         * Builds a square whose side is twice half the shorter dimension, centered on the longer
         * axis. For 300x100: halfWidth 150 and halfHeight 50 give (100,0,200,100). An odd side
         * such as 101 loses one pixel (side 100), and equal sides take the else branch.
         */
        private Rect getCenteredSquare(Rect rect) {
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            int halfWidth = width / 2;
            int halfHeight = height / 2;


            Rect squareRect = null;
            if (width > height) {
                squareRect = new Rect(halfWidth - halfHeight, 0, halfWidth + halfHeight, halfHeight * 2);
            } else {
                squareRect = new Rect(0, halfHeight - halfWidth, halfWidth * 2, halfHeight + halfWidth);
            }
            return squareRect;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect viewRect = new Rect();
            viewRect.set(0, 0, view.getWidth(), view.getHeight());
            Rect selfRect = getCenteredSquare(viewRect);
            // An oval inside a square is a circle, so this clip is always circular and centered,
            // never an ellipse that fills the view.
            outline.setOval(selfRect);
        }
    }

}

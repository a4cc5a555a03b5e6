/*
 * A ScrollView that takes vertical drags away from its children and lets the content be pulled
 * past the top or bottom edge, then springs it back on release. onFinishInflate caches the first
 * child. onTouchEvent passes every event to handleDrag before normal scrolling, as long as that
 * child exists. handleDrag saves the child's bounds in originalRect on the first move at an edge,
 * shifts the child on later moves, and on release resetChildPosition restores those bounds and
 * clears the rect.
 */
package cn.alnora.commonsdk.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 *  onFinishInflate  获取第一个子view的引用
 *  竖直滑动时拦截触摸事件，滑到顶部或底部时可拖动子view，松手后回弹。
 */
public class CommonScrollView extends ScrollView {

    /**
     * Touch point of the last ACTION_DOWN, used only by onInterceptTouchEvent to compare
     * horizontal and vertical travel.
     */
    private int lastX;
    private int lastY;
    /**
     * Set in onFinishInflate. It stays null when the view has no children, and onTouchEvent then
     * skips the drag handling.
     */
    private View child;

    public CommonScrollView(Context context) {
        super(context);
    }

    public CommonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Damping: each move shifts the child by a quarter of the finger's movement.
     */
    private static final int DRAG_DIVIDER = 4;
    /**
     * Child bounds saved when a drag starts at an edge. Empty means no drag is in progress.
     */
    private Rect originalRect = new Rect();
    private float lastTouchY;

    /**
     * The animation is built before layout moves the child, so its start offset is the dragged
     * top. The layout call snaps the real bounds back to the saved rect. The animation only eases
     * the visual return over 200 ms.
     */
    public void resetChildPosition() {
        TranslateAnimation animation = new TranslateAnimation(0,
            0,child.getTop(),
            originalRect.top);
        animation.setDuration(200);
        child.startAnimation(animation);
        child.layout(originalRect.left,
            originalRect.top,
            originalRect.right,
            originalRect.bottom);
        // Clearing the rect ends the drag, so the next edge move records fresh bounds instead of
        // shifting the child.
        originalRect.setEmpty();
    }

    public boolean hasOriginalRect() {
        return !originalRect.isEmpty();
    }

    public void handleDrag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                // Positive when the finger moves up. The cast applies before the division, so this
                // is integer division. Example: y going from 500 to 460 gives 40 / 4 = 10 px
                // upward, while moves under 4 px give 0.
                int deltaY = (int) (lastTouchY - currentY) / DRAG_DIVIDER;
                // Updated on every move, even away from an edge, so only movement made at the edge
                // shifts the child.
                lastTouchY = currentY;
                if (isAtEdge()) {
                    // The first edge move only records the bounds and returns, so that move does
                    // not shift the child.
                    if (originalRect.isEmpty()) {
                        // 首次到达边缘时只记录子view的原始位置
                        originalRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                        return;
                    }
                    // Top and bottom move by the same delta, so the child keeps its height.
                    int newTop = child.getTop() - deltaY;
                    child.layout(child.getLeft(), newTop,
                        child.getRight(),
                        child.getBottom() - deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hasOriginalRect()) {
                    resetChildPosition();
                }
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            child = getChildAt(0);
        }
    }

    public boolean isAtEdge() {
        // Largest scroll offset is the content height minus the viewport height. Example: content
        // 1500, view 1000 gives 500, so scrollY 0 or 500 counts as an edge. Content shorter than
        // the view gives a negative value, so only scrollY 0 matches.
        int maxScrollY = child.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY == maxScrollY;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        // The ScrollView still handles the event after handleDrag, so normal scrolling and the
        // edge drag act on the same stream.
        handleDrag(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int)ev.getX();
                int y = (int)ev.getY();
                int deltaX = x  - lastX;
                int deltaY = y - lastY;
                // Claims the gesture from children once vertical travel since ACTION_DOWN exceeds
                // horizontal travel. A tie, such as no movement, falls through to ScrollView's own
                // decision.
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


}

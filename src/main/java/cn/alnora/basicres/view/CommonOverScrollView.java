/*
 * Gives a NestedScrollView a bounce at its ends. Once a vertical drag passes the touch slop and
 * the content cannot scroll further that way, each move shifts the view through translationY,
 * scaled by overScrollSize, and on release the view animates back to 0. The two touch callbacks
 * share the active pointer id and the anchor point. Bouncing is on at both ends by default, and
 * the enable flag and the parent intercept calls go through an OverScrollHelper created on first
 * use.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * 通用ScrollView滑动回弹效果
 */

public class CommonOverScrollView extends NestedScrollView implements OverScrollable {

    private OverScrollHelper overScrollHelper;

    /**
     * 默认回弹运动系数
     */
    private static final float DEFAULT_OVER_SCROLL_SIZE = 0.5f;

    /**
     * 回弹全部开启
     */
    public final static int TYPE_BOTH = 0;

    /**
     * 仅头部回弹开启
     */
    public final static int TYPE_START = 1;

    /**
     * 仅尾部回弹开启
     */
    public final static int TYPE_END = 2;

    /**
     * 全部关闭
     */
    public final static int TYPE_NONE = -1;

    /**
     * 回弹类型
     */
    private int overScrollType = TYPE_BOTH;

    /**
     * 默认回弹运动系数
     */
    private float overScrollSize = DEFAULT_OVER_SCROLL_SIZE;

    /**
     * 当前的手指标志位
     */
    private int activePointerId = -1;

    /**
     * Anchor position of the active pointer. Before a drag starts it holds the start point; once
     * dragging it is reset on every move, so offsets are per-event deltas.
     */
    private float downX;
    private float downY;
    private int touchSlop;

    /**
     * 当前是否在拖拽
     */
    private boolean isDragging;

    public CommonOverScrollView(@NonNull Context context) {
        this(context, null);
    }

    public CommonOverScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonOverScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns off the platform edge glow so that only the translation bounce shows at the ends.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Slop in pixels, scaled for density, that vertical movement must reach before a drag
        // begins.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private OverScrollHelper getOverScrollingChildHelper() {
        if (overScrollHelper == null) {
            overScrollHelper = new OverScrollHelper();
        }
        return overScrollHelper;
    }

    @Override
    public boolean isOverScrollEnable() {
        return getOverScrollingChildHelper().isOverScrollEnable();
    }

    void resetTranslation() {
        // Springs back from any shift to 0 over 300 ms, decelerating; it runs whenever the gesture
        // ends.
        this.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the start point even when a child takes the down event, because after an
        // intercept this view's onTouchEvent receives moves without ever having seen the down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            activePointerId = ev.getPointerId(0);
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When bouncing is disabled or the type is TYPE_NONE, the event goes straight to
        // NestedScrollView.
        if (!isOverScrollEnable() || overScrollType == TYPE_NONE) {
            return super.onTouchEvent(e);
        }
        int actionIndex = e.getActionIndex();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest finger takes over, and the anchor is moved to its position so the
                // next offset starts from there.
                activePointerId = e.getPointerId(actionIndex);
                downX = e.getX(actionIndex);
                downY = e.getY(actionIndex);
                break;
            case MotionEvent.ACTION_MOVE:

                int pointIndex = e.findPointerIndex(activePointerId);
                if (pointIndex < 0) {
                    // No index for the active pointer in this event; the event is dropped without
                    // reaching super.
                    return false;
                }
                float offsetX = e.getX(pointIndex) - downX;
                float offsetY = e.getY(pointIndex) - downY;

                // Translation changes only on moves after the drag began; the move that begins the
                // drag only sets the anchor.
                if (isDragging) {
                    //如果偏移量大于0，即向下拉
                    if (offsetY * overScrollSize > 0) {
                        //如果不可以向上滑动且被允许展示顶部回弹效果
                        if (!canScrollVertically(-1) && (overScrollType == TYPE_BOTH || overScrollType == TYPE_START)) {

                            // At the top with top bouncing allowed, the shift grows by the
                            // movement times the size: pulling 40 px down with size 0.3 adds 12
                            // px.
                            float offsetY2 = offsetY * overScrollSize + getTranslationY();
                            //仍可向上滚动时不产生正向偏移
                            if (canScrollVertically(-1) && offsetY2 >= 0) {
                                offsetY2 = 0;
                            }
                            setTranslationY(offsetY2);
                        } else if (getTranslationY() < 0) {//处理从底部被拉起的情况
                            // Pulling down while already shifted up brings the view back; if the
                            // content can scroll up, a result of 0 or more stops at 0.
                            float offsetY2 = offsetY * overScrollSize + getTranslationY();
                            if (canScrollVertically(-1) && offsetY2 >= 0) {
                                offsetY2 = 0;
                            }
                            setTranslationY(offsetY2);
                        }
                    } else if (offsetY * overScrollSize < 0) { //向上拉
                        if (!canScrollVertically(1) && (overScrollType == TYPE_BOTH || overScrollType == TYPE_END)) {
                            // At the bottom with end bouncing allowed, pulling up shifts the view
                            // further up by the scaled movement.
                            float offsetY2 = getTranslationY() + offsetY * overScrollSize;
                            //仍可向下滚动时不产生负向偏移
                            if (offsetY2 <= 0 && canScrollVertically(1)) {
                                offsetY2 = 0;
                            }

                            setTranslationY(offsetY2);
                        } else if (getTranslationY() > 0) {//处理从顶部被拉起的情况
                            // Pulling up while already shifted down brings the view back, stopping
                            // at 0 while the content can still scroll down.
                            float offsetY2 = getTranslationY() + offsetY * overScrollSize;
                            if (offsetY2 <= 0 && canScrollVertically(1)) {
                                offsetY2 = 0;
                            }
                            setTranslationY(offsetY2);
                        }
                    }
                }

                // Starts the drag only for movement that is mostly vertical and at least the slop,
                // then keeps the parent from intercepting the rest of the gesture.
                if (!isDragging && Math.abs(offsetY) >= touchSlop && Math.abs(offsetY) >= Math.abs(offsetX)) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setParentDisallowIntercept(getParent(), false);
                }
                // While dragging, the anchor is moved to the current point, so the next offset is
                // measured from here.
                if (isDragging) {
                    downX = e.getX(pointIndex);
                    downY = e.getY(pointIndex);
                }
                //不为原始位置不拦截事件
                if (getTranslationY() != 0) {
                    // While the view is shifted, the move is consumed so that the content does not
                    // also scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                //必须有这行!!!!否则down事件无法被拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                // Clears the drag and restores the parent intercept setting, then the view returns
                // to its rest position.
                isDragging = false;
                setParentDisallowIntercept(getParent(), true);
                resetTranslation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = actionIndex;
                final int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers becomes
                    // active and the anchor moves to it.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = e.getPointerId(newPointerIndex);
                    downX = e.getX(newPointerIndex);
                    downY = e.getY(newPointerIndex);
                }
                break;
            default:
                break;
        }
        // Events not consumed above still reach NestedScrollView for normal scrolling and
        // flinging.
        return super.onTouchEvent(e);
    }

    @Override
    public void setOverScrollEnable(boolean enable) {
        getOverScrollingChildHelper().setOverScrollEnable(enable);
    }

    public void setOverScrollSize(@FloatRange(from = 0.0, fromInclusive = false, to = 1.0) float overScrollSize) {
        // Share of finger movement applied to the shift, greater than 0 and at most 1, with 0.5 by
        // default.
        this.overScrollSize = overScrollSize;
    }

    public void setOverScrollType(@IntRange(from = TYPE_NONE, to = TYPE_END) int overScrollType) {
        // Only stores the type; it takes effect on the next touch event and does not reset a shift
        // already in place.
        this.overScrollType = overScrollType;
    }

    @Override
    public void setParentDisallowIntercept(ViewParent parent, boolean isDisallow) {
        getOverScrollingChildHelper().setParentDisallowIntercept(parent, isDisallow);
    }
}

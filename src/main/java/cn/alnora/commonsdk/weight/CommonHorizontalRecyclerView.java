/*
 * Horizontal linear RecyclerView that, when over-scroll is enabled, moves itself with a damped
 * finger drag once it cannot scroll further that way, and animates back on release.
 * onInterceptTouchEvent() claims moves that are mostly horizontal and past the touch slop, so
 * child views still receive taps. onTouchEvent() shares the pointer id and last coordinates with
 * the intercept path, switches pointers on multi-touch, and uses OverScrollHelper to stop the
 * parent's own over-scroll while dragging. Any translation is animated back to 0 on up or cancel.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.view.OverScrollable;
import cn.alnora.basicres.view.OverScrollHelper;

/**
 * 通用横向RecyclerView，支持过度滚动
 */
public class CommonHorizontalRecyclerView extends RecyclerView implements OverScrollable {

    /**
     * Created lazily by getOverScrollingChildHelper(); never touch this field directly.
     */
    private OverScrollHelper overScrollHelper;
    /**
     * Pointer whose coordinates feed lastX/lastY; replaced on down and when fingers change.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX, lastY;
    /**
     * True from the first move past the slop until up or cancel.
     */
    private boolean isDragging;
    private int touchSlop;


    /**
     * Intercepting needs dx ≥ 0.7 × dy; for example, with dy = 20 a horizontal move of at least
     * 14px that is also beyond the slop is claimed.
     */
    private static final float DIRECTION_RATIO = 0.7f;

    // 拖动阻尼因子（值越小阻力越大）
    private static final float DRAG_FACTOR = 0.4f;

    public CommonHorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CommonHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The orientation is fixed here; setting another layout manager later replaces it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
        touchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
    }




    /**
     * Each OverScrollable method goes through here, so the helper exists no matter which method is
     * called first.
     */
    private OverScrollHelper getOverScrollingChildHelper() {
        if(overScrollHelper == null) {
            overScrollHelper = new OverScrollHelper();
        }
        return overScrollHelper;
    }

    @Override
    public boolean isOverScrollEnable() {
        return getOverScrollingChildHelper().isOverScrollEnable();
    }

    @Override
    public void setParentOverScrollEnable(ViewParent viewParent, boolean intercept) {
        getOverScrollingChildHelper().setParentOverScrollEnable(viewParent, intercept);
    }

    @Override
    public void setOverScrollEnable(boolean enable) {
        getOverScrollingChildHelper().setOverScrollEnable(enable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 根据方向过滤拦截点击事件，使点击事件可以传递给内部可点击的view
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // lastX/lastY are not updated on move here, so distances are measured from the
                // down point.
                float dx = Math.abs(event.getX() - lastX);
                float dy = Math.abs(event.getY() - lastY);
                // 横向滑动时拦截事件
                if (dx > touchSlop && dx >= dy * DIRECTION_RATIO) {
                    // Asks ancestors to stop intercepting the rest of this gesture once it is
                    // claimed as horizontal.
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With over-scroll disabled, touch handling is plain RecyclerView behaviour.
        if (!isOverScrollEnable()) {
            return super.onTouchEvent(event);
        }
        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = event.findPointerIndex(activePointerId);
                // If the active pointer is missing from this event, the move is dropped.
                if (pointerIndex < 0) {
                    return false;
                }

                // Before dragging starts, lastX is not advanced, so dx keeps growing from the down
                // point until it passes the slop.
                final float dx = event.getX(pointerIndex) - lastX;
                final float dy = event.getY(pointerIndex) - lastY;

                // 计算拖动的实际偏移量（应用阻尼因子）
                if (isDragging) {

                    // For example, a 50px finger move shifts the view by 20px.
                    float dragDelta = dx * DRAG_FACTOR;

                    // 向右拖动：无法继续向左滚动或已向左偏移时，跟随手指平移
                    if (dragDelta > 0) {
                        // Moves right when the list is at its left edge, or when it is already
                        // shifted left and is being pulled back.
                        if (!canScrollHorizontally(-1)||getTranslationX() < 0) {

                            float newTranslationX = getTranslationX() + dragDelta;

                            // If the list can still scroll and the shift would cross zero, it
                            // snaps to 0 so scrolling takes over; for example, -10 + 20 = 10
                            // becomes 0.
                            if (canScrollHorizontally(-1) && newTranslationX >= 0) {
                                setTranslationX(0);
                            } else {
                                setTranslationX(newTranslationX);
                            }
                        }
                    }
                    // 向左拖动：无法继续向右滚动或已向右偏移时，跟随手指平移
                    else if (dragDelta < 0) {
                        if (!canScrollHorizontally(1)||getTranslationX() > 0) {

                            float newTranslationX = getTranslationX() + dragDelta;
                            // 检查是否到达复位点
                            if (newTranslationX <= 0 && canScrollHorizontally(1)) {
                                setTranslationX(0);
                            } else {
                                setTranslationX(newTranslationX);
                            }
                        }
                    }
                }
                // 判断是否应该开始拖动
                if (!isDragging &&  Math.abs(dx) >= touchSlop
                        && Math.abs(dx) >= Math.abs(dy) ) {
                    isDragging = true;
                    // 开始拖动时禁止父容器拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Stops the parent from over-scrolling at the same time as this view.
                    setParentOverScrollEnable(getParent(), false);
                }

                // 更新最后位置
                if (isDragging) {
                    // Updated only while dragging, so each later move adds just the new finger
                    // movement.
                    lastX = event.getX(pointerIndex);
                    lastY = event.getY(pointerIndex);
                }
                // Unshifted, the RecyclerView scrolls normally; while shifted, the event is
                // consumed so the list does not scroll under the offset.
                if(getTranslationX()==0){
                    return super.onTouchEvent(event);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // 恢复父容器事件拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                isDragging = false;
                setParentOverScrollEnable(getParent(), true);
                // Runs on every up or cancel, even with no shift, and animates the shift back to
                // 0.
                resetPosition();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // 处理多指触摸
                activePointerId = event.getPointerId(actionIndex);
                // 重置坐标以避免跳跃
                lastX = event.getX(actionIndex);
                lastY = event.getY(actionIndex);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 当主要手指抬起时，切换到另一个手指
                final int pointerId = event.getPointerId(actionIndex);
                // Only the lift of the active finger matters; the other of the first two pointers
                // takes over, so actionIndex 0 selects index 1 and any other index selects 0.
                if (pointerId == activePointerId) {
                    // 选择新的活动指针
                    final int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    // 重置坐标以避免跳跃
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 重置内容位置
     */
    void resetPosition() {
            // Animates to 0 over 300ms with slowing motion; a new drag during the animation adds
            // to whatever value it has reached.
            animate()
                    .translationX(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
    }
}

/*
 * Plays a circular reveal over a container. attachTo copies the container's current drawing into a
 * bitmap, adds this view on top at the container's size, and animates a transparent circle growing
 * from the bottom-left corner. Each frame draws the snapshot and then erases a circle from it with
 * a CLEAR paint, so the live content beneath shows through the growing hole. When the animator
 * finishes or is cancelled, the listeners clear the running flag and recycle the snapshot, and
 * onAnimationEnd removes the view. While running is true, further attachTo calls start nothing
 * new.
 */
package cn.alnora.commonsdk.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class RippleView extends View {

    private int maxRadius;
    private int currentRadius;
    private int startRadius;

    /**
     * Given in milliseconds. It is read when startAnimation builds the animator, so a change does
     * not affect a run already in progress.
     */
    private long duration = 300;

    private Bitmap snapshot;
    private float centerX;
    private float centerY;

    private ValueAnimator animator;
    private Paint paint;
    private ViewGroup parentView;

    PaintFlagsDrawFilter drawFilter;

    private boolean running = false;

    public RippleView(Context context) {
        this(context,null);
    }

    public RippleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer gives this view its own bitmap, so the CLEAR circle erases to
        // transparency instead of painting a colour.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Adds anti-aliasing and bitmap filtering when the scaled snapshot and circle are drawn.
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    public RippleView setDuration2(long duration) {
        this.duration = duration;
        return this;
    }

    public void attachTo(ViewGroup rootView){
        parentView = rootView;
        // The circle's centre is the container's bottom-left corner.
        centerX = 0;
        centerY = rootView.getHeight();

        startRadius = 0;
        // These assignments happen even when the early return below is taken during a run.
        computeMaxRadius();
        if(running){
            return;
        }
        running = true;
        // Captured before this view is added, so the bitmap holds only the container's content and
        // onDraw has a bitmap on its first frame.
        captureSnapshot();
        parentView.addView(RippleView.this, rootView.getWidth(), rootView.getHeight());
        startAnimation();
    }

    private void startAnimation() {
        // The radius grows from 0 to the container's diagonal, which just covers the farthest
        // corner.
        animator = ValueAnimator.ofFloat(startRadius, maxRadius).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                running = false;
                // ValueAnimator also calls onAnimationEnd after a cancel, so recycling can happen
                // twice. The isRecycled check makes the second call harmless.
                recycleSnapshot();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                running = false;
                recycleSnapshot();
                parentView.removeView(RippleView.this);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentRadius = (float) animation.getAnimatedValue();
                // Truncated to whole pixels.
                RippleView.this.currentRadius = (int) currentRadius;
                postInvalidate();
            }
        });
        animator.start();
    }

    private void captureSnapshot() {
        recycleSnapshot();
        parentView.setDrawingCacheEnabled(true);
        snapshot = parentView.getDrawingCache();
        // The drawing cache bitmap belongs to parentView and is switched off on the next line, so
        // a separate copy is kept.
        snapshot = Bitmap.createBitmap(snapshot);
        parentView.setDrawingCacheEnabled(false);
    }

    private void recycleSnapshot(){
        // The field is not set to null, so the guard is what makes repeated calls harmless.
        if(snapshot != null && !snapshot.isRecycled()){
          snapshot.recycle();
        }
    }

    // 获取屏幕 中心位于 x,y 时能到四个角中最大的一个半径
    private void computeMaxRadius() {
        int x = parentView.getWidth();
        int y = parentView.getHeight();
        // With the centre at (0, height), the farthest corner is the top-right one. Example:
        // 1080x1920 gives a radius of about 2202.
        maxRadius = (int)Math.hypot(x,y) ;
    }

    @Override
    protected void onDetachedFromWindow() {
        if(animator != null && animator.isRunning()){
            // Cancelling also triggers the listeners above, which reset running and recycle the
            // snapshot.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void removeRipple(){
        if(animator != null && animator.isRunning()){
            animator.cancel();
        }
        if (parentView != null){
            try {
                // A removal failure is only printed, so removeRipple never throws from this step.
                parentView.removeView(RippleView.this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();

        canvas.setDrawFilter(drawFilter);

        canvas.drawBitmap(snapshot, 0, 0, null);
        canvas.drawCircle(centerX, centerY, currentRadius, paint);

        canvas.restoreToCount(saveCount);
    }

    // 重写 onTouchEvent() 方法，让涟漪背后不响应 touch 事件。
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps views under the ripple from reacting while it is shown.
        return true;
    }
}

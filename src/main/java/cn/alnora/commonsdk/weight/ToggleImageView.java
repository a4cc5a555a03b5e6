/*
 * Toggle button drawn as an ImageView inside a white RelativeLayout, showing normalResId or
 * checkedResId according to checked. With animation, checking shrinks the view to 0.8 scale over
 * 70ms. When that ends it attaches a RippleView, swaps in the checked image and scales back to 1
 * over 200ms, and only then clears animating. Unchecking with animation just swaps the image. A
 * state change that arrives mid-animation cancels the animation and jumps straight to the new
 * state's image.
 */
package cn.alnora.commonsdk.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

class ToggleImageView extends RelativeLayout {
    boolean checked;
    /**
     * True from the start of the press animation until the release animation ends.
     */
    boolean animating;
    ImageView imageView;
    RippleView rippleView;
    int normalResId;
    int checkedResId;
    /**
     * Press (shrink) and release (grow back) durations in milliseconds. releaseDuration is also
     * passed to the ripple.
     */
    long pressDuration = 70;
    long releaseDuration = 200;
    ViewPropertyAnimator animator;

    public ToggleImageView(Context context) {
        this(context, null);
    }

    public ToggleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        imageView = new ImageView(context);
        // The ripple is not added here. It is only attached to this view when the press animation
        // ends.
        rippleView = new RippleView(getContext());
        rippleView.setDuration2(releaseDuration);

        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setBackgroundColor(Color.WHITE);
    }

    public void setChecked(boolean checked, boolean animation) {
        // Setting the current state again does nothing, including any animation.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;

        if (animating) {
            rippleView.removeRipple();
            animator.cancel();
            // setImages with the stored ids redraws the image for the new checked value.
            setImages(normalResId, checkedResId);
            animating = false;
        } else {
            if (animation) {
                if (checked) {
                    playPressAnimation();
                } else {
                    applyNormalImage();
                }
            } else {
                setImages(normalResId, checkedResId);
            }
        }
    }

    /**
     * 设置图片资源
     *
     * @param normalResId  普通状态
     * @param checkedResId 选中状态
     */
    public void setImages(int normalResId, int checkedResId) {
        // Until this is called both ids are 0.
        this.normalResId = normalResId;
        this.checkedResId = checkedResId;

        // The image follows the current checked value, so calling this after setChecked still
        // shows the right state.
        imageView.setImageResource(checked ? checkedResId : normalResId);
    }

    private void playPressAnimation() {
        animating = true;
        animator = animate().scaleX(0.8f).scaleY(0.8f).setDuration(pressDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setScaleX(1);
                setScaleY(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rippleView.attachTo(ToggleImageView.this);
                imageView.setImageResource(checkedResId);

                animator = animate().scaleX(1).scaleY(1).setDuration(releaseDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setScaleX(1);
                        setScaleY(1);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }
                });
                animator.start();
            }
        });
        animator.start();
    }

    private void applyNormalImage() {
        imageView.setImageResource(this.normalResId);
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isChecked() {
        return checked;
    }
}

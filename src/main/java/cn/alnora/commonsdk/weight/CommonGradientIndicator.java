/*
 * Page indicator for a ViewPager2 that draws one dot per page directly on its canvas. setViewPager
 * registers a page callback that keeps the current position and offset, and an adapter observer
 * that rebuilds the dots when the page count changes. onDraw gives the current and next dot a
 * weight from the scroll offset; this weight sets each dot's scale and chooses between the
 * gradient and the plain colour. The view's size follows from the dot count, dot size, spacing and
 * padding.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 的圆点指示器：每页一个圆点，当前页的圆点为渐变色且放大，滑动时大小随偏移过渡。
 */
public class CommonGradientIndicator extends View {
    /**
     * Scale of a dot with weight 0; a dot with weight 1 is drawn full size.
     */
    private static final float SMALL_SCALE = 0.6f;

    /**
     * One holder per page, in page order, with its left and top set once in buildDots.
     */
    private final List<ShapeBoundsHolder> dots = new ArrayList<>();
    private final int dotSize;
    private final int spacing;
    private final int normalColor;
    private final int startColor;
    private final int endColor;
    private ViewPager2 viewPager;
    /**
     * Kept so the observer is unregistered from the same adapter it was registered on, even if the
     * pager's adapter changes later.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    private int position;
    private float offset;

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag position is the page on the left and offset goes from 0 to 1 toward
            // the next page; onDraw reads both fields.
            CommonGradientIndicator.this.position = position;
            offset = positionOffset;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Only count changes are handled; item content does not affect the dots.
            buildDots();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            buildDots();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            buildDots();
        }
    };

    public CommonGradientIndicator(Context context) {
        this(context, null);
    }

    public CommonGradientIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonGradientIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dot size, spacing and colours are fixed at construction; there are no setters for them.
        dotSize = UiUtils.dpToPx(8);
        spacing = UiUtils.dpToPx(6);
        normalColor = ContextCompat.getColor(context, R.color.comm_indicator_normal);
        startColor = ContextCompat.getColor(context, R.color.comm_indicator_start);
        endColor = ContextCompat.getColor(context, R.color.base_colorPrimary);
    }

    /**
     * 绑定 ViewPager2，其适配器需已设置；页数变化时圆点随之更新
     */
    public void setViewPager(@NonNull ViewPager2 viewPager) {
        // Callbacks are removed from the previous pager and adapter first, so calling this again
        // does not leave two of them registered.
        if (this.viewPager != null) {
            this.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
        this.viewPager = viewPager;
        // Starts at the pager's page with no offset, so the first draw is right before any scroll.
        position = viewPager.getCurrentItem();
        offset = 0;
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Read once here; an adapter set on the pager after this call is not observed.
        observedAdapter = viewPager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerAdapterDataObserver(dataObserver);
        }
        buildDots();
    }

    private void buildDots() {
        dots.clear();
        // Without a pager or adapter the list stays empty and the view measures to padding only.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            ShapeBoundsHolder dot = new ShapeBoundsHolder(new ShapeDrawable(new OvalShape()));
            dot.setIndex(i);
            dot.setWidth(dotSize);
            dot.setHeight(dotSize);
            // Dots sit one pitch apart: with 8dp dots and 6dp spacing, dot i starts i times 14dp
            // after the left padding.
            dot.setLeft(getPaddingLeft() + i * (dotSize + spacing));
            dot.setTop(getPaddingTop());
            dots.add(dot);
        }
        // The count may have changed the width, so a new measure is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = dots.size();
        // Three dots take 3 times 8dp plus 2 times 6dp, which is 36dp; no dots take no width.
        int width = count == 0 ? 0 : count * dotSize + (count - 1) * spacing;
        // resolveSize lets an exact or smaller parent limit override the width the dots need.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ShapeBoundsHolder dot : dots) {
            // Weight 1 for the current page, passing to the next one as it slides in.
            float weight = 0;
            // For position 1 and offset 0.3, dot 1 gets weight 0.7, dot 2 gets 0.3 and all others
            // 0.
            if (dot.getIndex() == position) {
                weight = 1 - offset;
            } else if (dot.getIndex() == position + 1) {
                weight = offset;
            }
            ShapeDrawable drawable = dot.getDrawable();
            // Scale goes from 0.6 at weight 0 to 1.0 at weight 1; weight 0.7 gives 0.88.
            dot.setScaledBounds(SMALL_SCALE + (1 - SMALL_SCALE) * weight);
            // Only a dot past halfway gets the gradient, so at any time at most one dot is
            // coloured.
            if (weight > 0.5f) {
                drawable.getPaint().setShader(new LinearGradient(0, 0, dot.getWidth(), 0,
                        startColor, endColor, Shader.TileMode.CLAMP));
            } else {
                // The shader is cleared before the plain colour is set; while a shader is set the
                // paint colour is not used.
                drawable.getPaint().setShader(null);
                drawable.getPaint().setColor(normalColor);
            }
            int saveCount = canvas.save();
            // setScaledBounds keeps the dot's left edge; this moves it so the dot stays centred.
            float scaledWidth = drawable.getBounds().width();
            // With an 8dp dot drawn 4.8dp wide, this moves it 1.6dp right, so it stays centred on
            // its slot.
            canvas.translate(dot.getLeft() + (dot.getWidth() - scaledWidth) / 2, dot.getTop());
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}

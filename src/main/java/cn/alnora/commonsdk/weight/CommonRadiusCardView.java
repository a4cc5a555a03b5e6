/*
 * CardView whose drawing is clipped to a rounded rectangle with a separate radius for each corner,
 * read from styleable attributes or set through setters. The constructor zeroes CardView's own
 * uniform radius and replaces its background. onDraw() builds the clip path from the current
 * drawing rect and radii on every draw, before calling super.onDraw().
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import cn.alnora.commonsdk.R;

/**
 * 支持四个角单独设置radius的cardview
 */

public class CommonRadiusCardView extends CardView {

    /**
     * Corner radii in pixels, used in onDraw() on every draw.
     */
    private float topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;


    public CommonRadiusCardView(Context context) {
        this(context, null);
    }

    public CommonRadiusCardView(Context context, AttributeSet attrs) {
        // Uses materialCardViewStyle as the default style attribute.
        this(context, attrs, R.attr.materialCardViewStyle);
    }

    public CommonRadiusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Zeroes the built-in uniform radius, so only the per-corner clip rounds the card.
        setRadius(0);
        // Any corner attribute that is not set defaults to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonRadiusCardView);
        topLeftRadius = typedArray.getDimension(R.styleable.CommonRadiusCardView_comm_top_left_radius,
                0);
        topRightRadius = typedArray.getDimension(R.styleable.CommonRadiusCardView_comm_top_right_radius,
                0);
        bottomRightRadius = typedArray.getDimension(R.styleable.CommonRadiusCardView_comm_bottom_right_radius,
                0);
        bottomLeftRadius = typedArray.getDimension(R.styleable.CommonRadiusCardView_comm_bottom_left_radius,
                0);
        typedArray.recycle();
        // An empty ColorDrawable replaces CardView's own background.
        setBackground(new ColorDrawable());
    }

    /**
     * 获取可见区域的RectF
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        // getDrawingRect() includes the scroll offset, so the clip follows the visible area.
        getDrawingRect(rect);
        return new RectF(rect);
    }

    public void setRadii(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        // Triggers a redraw so onDraw() rebuilds the path with the new radii.
        invalidate();
    }

    /**
     * Same as setRadii().
     */
    public void setRadius(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        setRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    /**
     * Sets one corner and resets the other three to 0; the other single-corner setters behave the
     * same way.
     */
    public void setTopLeftRadius(int topLeftRadius) {
        setRadii(topLeftRadius, 0, 0, 0);
    }

    public void setTopRightRadius(int topRightRadius) {
        setRadii(0, topRightRadius, 0, 0);
    }

    public void setBottomLeftRadius(int bottomLeftRadius) {
        setRadii(0, 0, 0, bottomLeftRadius);
    }

    public void setBottomRightRadius(int bottomRightRadius) {
        setRadii(0, 0, bottomRightRadius, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {


        Path path = new Path();
        RectF rectF = getRectF();
        //左上，右上，右下，左下
        float[] radius = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius,
                bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        // The array holds x and y radii for each corner, clockwise from top-left, and
        // addRoundRect() uses it in that order.
        path.addRoundRect(rectF, radius, Path.Direction.CW);
        // Intersects the clip with the rounded path, so super.onDraw() cannot draw outside the
        // corners.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);

    }


}

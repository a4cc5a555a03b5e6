/*
 * Text view drawn as a circular progress ring. onDraw fills an inner disc, strokes an outline
 * ring, draws the text centered, then strokes a round-capped arc clockwise from the top in
 * proportion to progress. Colors and widths start from resource defaults in the constructor, and
 * the inner fill can come from an XML color state list. Every setter stores its value and
 * invalidates so the view redraws.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

public class CommonCircleProgressbar extends AppCompatTextView {
    /**
     * Percent from 0 to 100, kept in range by clampProgress in setProgress.
     */
    private int progress;
    private int outlineColor;
    private int outlineWidth;
    /**
     * Resolved against the current drawable state at each draw, so view states can change the
     * fill; transparent (0) when not set.
     */
    private ColorStateList inCircleColor;
    private int inCircleResolvedColor;
    private int progressColor;
    private int progressLineWidth;


    public CommonCircleProgressbar(Context context) {
        this(context, null);
    }

    private Paint arcPaint;
    private RectF arcRect;

    public CommonCircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Outline and progress widths default to 3dp; initAttributes runs last so that an XML
     * inner-circle color overrides the transparent default.
     */
    public CommonCircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint = new Paint();
        outlineColor = getResources().getColor(R.color.base_bg_default_color);
        outlineWidth = UiUtils.dpToPx(3);
        inCircleColor = ColorStateList.valueOf(0);
        progressColor = getResources().getColor(R.color.base_colorPrimary);
        progressLineWidth = UiUtils.dpToPx(3);
        arcRect = new RectF();
        initAttributes(context, attrs);
    }


    /**
     * Out-of-range values pin to the nearest end: 150 becomes 100 and -5 becomes 0.
     */
    private int clampProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        arcPaint.setAntiAlias(true);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.CommonCircleProgressbar);
        if (a.hasValue(R.styleable.CommonCircleProgressbar_comm_in_circle_color)) {
            inCircleColor = a.getColorStateList(R.styleable.CommonCircleProgressbar_comm_in_circle_color);
        } else {
            inCircleColor = ColorStateList.valueOf(0);
        }
        inCircleResolvedColor = inCircleColor.getColorForState(getDrawableState(), 0);
        a.recycle();
    }

    /**
     * Compares the state-resolved color with the cached one and redraws only when it changed.
     */
    private void updateInCircleColor() {
        int newColor = inCircleColor.getColorForState(getDrawableState(), 0);
        if (inCircleResolvedColor != newColor) {
            inCircleResolvedColor = newColor;
            invalidate();
        }
    }

    final Rect drawingRect = new Rect();

    /**
     * The superclass onDraw is not called; the text is drawn here with the view's own paint,
     * centered on the drawing rect, so gravity and padding do not place it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        // Uses the shorter side so the circle fits, and integer division keeps the radius whole: a
        // 101x120 view gives radius 50.
        int minHeight = drawingRect.height() > drawingRect.width() ? drawingRect.width() : drawingRect.height();
        float radius = minHeight / 2;
        int inCircleDrawColor = inCircleColor.getColorForState(getDrawableState(), 0);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(inCircleDrawColor);
        // The fill stops at the outline's inner edge, and the outline stroke is centered half a
        // width inside the radius so that its outer edge meets the bounds.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outlineWidth, arcPaint);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(outlineWidth);
        arcPaint.setColor(outlineColor);
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - Math.round(outlineWidth / 2f), arcPaint);
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textY = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(getText().toString(), drawingRect.centerX(), textY, textPaint);
        arcPaint.setColor(progressColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(progressLineWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        int lineWidth = Math.round(progressLineWidth / 2f);
        // Insets the arc's box by half the stroke width so the round-capped line stays inside the
        // view.
        arcRect.set(drawingRect.centerX() - radius + lineWidth, drawingRect.centerY() - radius + lineWidth, drawingRect.centerX() + radius - lineWidth, drawingRect.centerY() + radius - lineWidth);
        // Starts at -90 degrees, the top, and sweeps clockwise; integer math truncates, so
        // progress 37 gives 13320 / 100 = 133 degrees.
        canvas.drawArc(arcRect, -90, progress * 360 / 100, false, arcPaint);
    }


    /**
     * Replaces any state list with a single color used in every state.
     */
    public void setInCircleColor(@ColorInt int inCircleColor) {
        this.inCircleColor = ColorStateList.valueOf(inCircleColor);
        invalidate();
    }

    public void setOutLineColor(@ColorInt int outLineColor) {
        this.outlineColor = outLineColor;
        invalidate();
    }

    public void setOutLineWidth(@ColorInt int outLineWidth) {
        this.outlineWidth = outLineWidth;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }
}

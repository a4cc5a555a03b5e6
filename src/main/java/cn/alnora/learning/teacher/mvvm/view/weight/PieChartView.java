/*
 * Draws an animated ring chart in which each slice's angle comes directly from its percent out of
 * 100, and its radius comes from the first slice's radiusDp. setPieDataList stores the slices,
 * requests a layout so that onMeasure recomputes the radius and drawing square, and starts
 * SweepAnimation. Each animation frame rebuilds sweepAngles and invalidates the view. onDraw fills
 * arcs clockwise from 12 o'clock, draws a leader line and label per slice, and covers the centre
 * with a white disc.
 */
package cn.alnora.learning.teacher.mvvm.view.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.alnora.basicres.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {
    private static final float piApprox = 3.1415f;

    private static final int startAngle = -90;
    /**
     * The percentages are taken as parts of 100, so the slices fill the full circle only when
     * their percents add up to 100.
     */
    private static final int fullPercent = 100;
    private static final int animDuration = 800;

    private Paint fillPaint;
    private Paint centerPaint;
    private Paint linePaint;
    private Paint textPaint;

    private float centerX;
    private float centerY;

    /**
     * Set in onMeasure from the first slice's radiusDp, and 0 while there are no slices.
     */
    private float radius;

    private List<PieSlice> dataList = new ArrayList<>();

    private RectF bounds = new RectF();
    private SweepAnimation sweepAnimation;
    private Float[] sweepAngles;

    public PieChartView(Context context) {
        super(context);
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sliceSize = dataList.size();
        if (dataList != null && sliceSize > 0) {
            if (sweepAngles == null) {
                sweepAngles = new Float[dataList.size()];
            }
            float start = startAngle;
            for (int i = 0; i < sliceSize; i++) {
                fillPaint.setColor(getResources().getColor(dataList.get(i).colorRes));
                canvas.drawArc(bounds, start, sweepAngles[i], true, fillPaint);
                drawLabel(canvas, start, sweepAngles[i], dataList.get(i).colorRes, dataList.get(i).label);
                start += sweepAngles[i];
            }
        }
        // The white disc covers 72% of the radius, which leaves a ring whatever radius the data
        // chooses.
        canvas.drawCircle(centerX, centerY, (float) (radius * 0.72), centerPaint);
    }

    private void drawLabel(Canvas canvas, float start, float sweepAngle, int colorRes, String label) {
        // When the first slice asks for a radius larger than 92 dp, every label and leader line is
        // skipped, and only the ring is drawn.
        if (dataList.get(0).radiusDp > 92) {
            return;
        }
        float centerX = getMeasuredWidth() / 2;
        float centerY = getMeasuredHeight() / 2;
        // Uses the slice's middle angle. For example, start -90 with 25% (90°) gives -45°, on the
        // right half, so the label goes to the right.
        double labelAngle = (2 * start + sweepAngle) / 2 * Math.PI / 180;
        float labelX = (float) Math.cos(labelAngle);
        float labelY = (float) Math.sin(labelAngle);
        float startX = (radius + UiUtils.dpToPx(10)) * labelX;
        float startY = (radius + UiUtils.dpToPx(10)) * labelY;
        float arcX = (radius - UiUtils.dpToPx(10)) * labelX;
        float arcY = (radius - UiUtils.dpToPx(10)) * labelY;
        canvas.drawLine(arcX + centerX, arcY + centerY, startX + centerX, startY + centerY, linePaint);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        int textBoundsHeight = textBounds.height();
        int textBoundsWidth = textBounds.width();
        // The horizontal part of the leader line here is 30 dp, longer than in MyPieChartView's
        // labels, and only the label text is drawn, with no count. On the left half the text is
        // right-aligned by subtracting its width.
        if (startX > 0) {

            canvas.drawLine(startX + centerX, startY + centerY, startX + centerX + UiUtils.dpToPx(30), startY + centerY, linePaint);
            canvas.drawText(label, 0, label.length(), centerX + startX + UiUtils.dpToPx(30), centerY + startY + textBoundsHeight / 2, textPaint);
        } else {
            canvas.drawLine(startX + centerX, startY + centerY, startX + centerX - UiUtils.dpToPx(30), startY + centerY, linePaint);
            canvas.drawText(label, 0, label.length(), centerX + startX - textBoundsWidth - UiUtils.dpToPx(30), centerY + startY + textBoundsHeight / 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Only the first slice sets the radius. Measured before any slice is set, the ring has
        // none, and setPieDataList measures it again.
        radius = dataList.isEmpty() ? 0 : UiUtils.dpToPx(dataList.get(0).radiusDp);
        bounds.left = centerX - radius;
        bounds.top = centerY - radius;
        bounds.right = centerX + radius;
        bounds.bottom = centerY + radius;
    }

    /**
     * Sets a new dataList list for pieView.
     *
     * @param recordList pieView dataList list.
     */
    public void setPieDataList(List<PieSlice> recordList) {
        this.dataList = recordList;
        if (sweepAngles == null) {
            sweepAngles = new Float[this.dataList.size()];
        }
        // Requesting a layout makes onMeasure read the new first slice's radiusDp before the
        // animation redraws the chart.
        requestLayout();
        startAnimation(sweepAnimation);
    }

    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        sweepAnimation = new SweepAnimation();
        sweepAnimation.setDuration(animDuration);
        this.centerPaint = new Paint();
        this.centerPaint.setColor(Color.WHITE);
        this.centerPaint.setStyle(Paint.Style.FILL);
        this.centerPaint.setAntiAlias(true);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(1.0f);
        this.linePaint.setColor(Color.GRAY);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStrokeWidth(30.0f);
        // The text is 25 px, smaller than MyPieChartView's 30 px, and no colour is set here, so
        // every label keeps the paint's default colour.
        this.textPaint.setTextSize(25.0f);
    }

    /**
     * 扇形展开动画.
     */
    private class SweepAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            sweepAngles = new Float[dataList.size()];
            if (interpolatedTime < 1.0f) {
                for (int i = 0; i < dataList.size(); i++) {
                    sweepAngles[i] = (interpolatedTime * dataList.get(i).percent / fullPercent) * 360f;
                }
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    sweepAngles[i] = dataList.get(i).percent / fullPercent * 360f;
                }
            }
            invalidate();
        }
    }

    /**
     * Slice object to hold informations for a pieView slice.
     */
    public static class PieSlice {
        private String label;
        private float percent;
        private int colorRes;
        /**
         * Only the first slice's value is read, both to size the ring and to decide whether labels
         * are drawn.
         */
        private int radiusDp;

        /**
         * Creates a new Object for pie dataList.
         *
         * @param label    The label of the data to display.
         * @param percent  The percent of the data to display.
         * @param colorRes The color for this pieSlice.
         * @param radiusDp pieView radius DP.
         */
        public PieSlice(String label, float percent, int colorRes, int radiusDp) {
            this.label = label;
            this.percent = percent;
            this.colorRes = colorRes;
            this.radiusDp = radiusDp;
        }
    }
}

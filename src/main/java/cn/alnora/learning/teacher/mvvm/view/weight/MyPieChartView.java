/*
 * Draws an animated ring chart in which each slice's angle is its head count's share of the total
 * count, with a leader line and a label plus count beside each slice. setPieDataList stores the
 * slices, sums their counts into total and starts SweepAnimation. Each animation frame rebuilds
 * sweepAngles and invalidates the view. onDraw then fills arcs clockwise from 12 o'clock and
 * covers the middle with a white disc. onMeasure centres a square of fixed 90 dp radius in the
 * view, and the arcs are drawn in that square.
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
import cn.alnora.learning.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class MyPieChartView extends View {
    private static final float piApprox = 3.1415f;
    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 starts the first slice at 12 o'clock.
     */
    private static final int startAngle = -90;
    private static final int animDuration = 800;

    private Paint fillPaint;
    private Paint centerPaint;
    private Paint linePaint;
    private Paint textPaint;

    private float centerX;
    private float centerY;

    /**
     * A fixed radius: unlike PieChartView, the slice data does not change it.
     */
    private float radius = UiUtils.dpToPx(90);

    private List<PieSlice> dataList = new ArrayList<>();

    private RectF bounds = new RectF();
    private SweepAnimation sweepAnimation;
    /**
     * One angle in degrees per slice, filled by SweepAnimation. onDraw adds each angle to the
     * running start to place the next slice.
     */
    private Float[] sweepAngles;
    /**
     * The sum of all slice counts, set in setPieDataList and used as the denominator for each
     * slice's share.
     */
    private float total;

    public MyPieChartView(Context context) {
        super(context);
        initPaints();
    }

    public MyPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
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
                fillPaint.setColor(getResources().getColor(dataList.get(i).color));
                // Drawn with useCenter true, so each slice is a wedge. The white disc drawn
                // afterwards turns the wedges into a ring.
                canvas.drawArc(bounds, start, sweepAngles[i], true, fillPaint);
                drawLabel(canvas, start, sweepAngles[i], dataList.get(i));
                start += sweepAngles[i];
            }
        }
        // The white disc has 72% of the radius. With the 90 dp radius, it leaves a ring about 25
        // dp thick.
        canvas.drawCircle(centerX, centerY, (float) (radius * 0.72), centerPaint);
    }

    /**
     * Places the label at the middle angle of the slice. A gray line runs from 10 dp inside the
     * rim to 10 dp outside it, then 20 dp horizontally away from the chart. Two lines of text
     * follow: the label just above the line end and the count with "人" just below it.
     */
    private void drawLabel(Canvas canvas, float start, float sweepAngle, PieSlice slice) {
        float centerX = getMeasuredWidth() / 2;
        float centerY = getMeasuredHeight() / 2;

        // The "<60%" slice gets the red text colour, and every other slice gets the black one.
        if (!slice.label.equals("<60%")) {
            textPaint.setColor(getResources().getColor(R.color.base_text_h1_black));
        } else {
            textPaint.setColor(getResources().getColor(R.color.base_text_h3_red));
        }
        // The mid angle in radians is (start + sweep / 2) times π / 180. For example, start -90
        // and sweep 90 give -45°, which points up and to the right.
        double labelAngle = (2 * start + sweepAngle) / 2 * Math.PI / 180;
        float labelX = (float) Math.cos(labelAngle);
        float labelY = (float) Math.sin(labelAngle);
        float startX = (radius + UiUtils.dpToPx(10)) * labelX;
        float startY = (radius + UiUtils.dpToPx(10)) * labelY;
        float arcX = (radius - UiUtils.dpToPx(10)) * labelX;
        float arcY = (radius - UiUtils.dpToPx(10)) * labelY;
        canvas.drawLine(arcX + centerX, arcY + centerY, startX + centerX, startY + centerY, linePaint);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(slice.label, 0, slice.label.length(), textBounds);
        int textBoundsHeight = textBounds.height();
        int textBoundsWidth = textBounds.width();
        // A positive x offset means the slice's middle lies on the right half, so the text is
        // drawn rightward from the line end. Otherwise it is right-aligned by subtracting the
        // label's width. This includes a middle exactly at the top or bottom.
        if (startX > 0) {
            canvas.drawLine(startX + centerX, startY + centerY, startX + centerX + UiUtils.dpToPx(20), startY + centerY, linePaint);
            canvas.drawText(slice.label, 0, slice.label.length(), centerX + startX + UiUtils.dpToPx(20),
                    centerY + startY + textBoundsHeight / 2 - UiUtils.dpToPx(5), textPaint);
            // The end index is the number of digits plus one, which covers the count and the
            // single "人" character appended to it.
            canvas.drawText(slice.count + "人", 0, String.valueOf(slice.count).length() + 1, centerX + startX + UiUtils.dpToPx(20),
                    centerY + startY + textBoundsHeight / 2 + UiUtils.dpToPx(5), textPaint);
        } else {
            canvas.drawLine(startX + centerX, startY + centerY, startX + centerX - UiUtils.dpToPx(20), startY + centerY, linePaint);
            canvas.drawText(slice.label, 0, slice.label.length(), centerX + startX - UiUtils.dpToPx(20) - textBoundsWidth,
                    centerY + startY + textBoundsHeight / 2 - UiUtils.dpToPx(5), textPaint);
            canvas.drawText(slice.count + "人", 0, String.valueOf(slice.count).length() + 1, centerX + startX - UiUtils.dpToPx(20) - textBoundsWidth,
                    centerY + startY + textBoundsHeight / 2 + UiUtils.dpToPx(5), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre and the drawing square are recomputed on every measure pass. The square is 2
        // × radius on each side and centred in the view.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        bounds.left = centerX - radius;
        bounds.top = centerY - radius;
        bounds.right = centerX + radius;
        bounds.bottom = centerY + radius;
    }

    /**
     * Sets a new dataList list for pieView.
     *
     * @param dataList pieView dataList list.
     */
    public void setPieDataList(List<PieSlice> dataList) {
        // The list is held by reference, not copied. total is recomputed from zero so that a new
        // list's counts replace the old sum. For example, counts 3 and 1 give total 4.
        this.dataList = dataList;
        if (sweepAngles == null) {
            sweepAngles = new Float[this.dataList.size()];
        }
        total = 0;
        for (int i = 0; i < dataList.size(); i++) {
            total += dataList.get(i).count;
        }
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
        this.textPaint.setTextSize(30.0f);
    }

    /**
     * Scales every slice together by the interpolated time. With counts 3 and 1, halfway through
     * gives 135° and 45°, and the end gives 270° and 90°. The full-angle branch makes the final
     * frame exact. A new array per frame keeps it sized to the current list.
     */
    private class SweepAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            sweepAngles = new Float[dataList.size()];
            if (interpolatedTime < 1.0f) {
                for (int i = 0; i < dataList.size(); i++) {
                    sweepAngles[i] = (interpolatedTime * dataList.get(i).count / total) * 360f;
                }
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    sweepAngles[i] = dataList.get(i).count / total * 360f;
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
        private int count;
        private int color;

        /**
         * Creates a new Object for pie dataList.
         *
         * @param label The label of the data to display.
         * @param count The number of people in this slice.
         * @param color The color for this pieSlice.
         */
        public PieSlice(String label, int count, int color) {
            this.label = label;
            this.count = count;
            this.color = color;
        }
    }
}

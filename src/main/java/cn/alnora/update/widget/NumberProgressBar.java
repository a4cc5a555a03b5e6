/*
 * A View that draws itself from a clamped integer percent. onMeasure sizes the height to the
 * taller of the text and the bars, plus padding; onDraw lays out the reached bar, the label and
 * the unreached bar from left to right. Setters only store a value and invalidate, so each draw
 * uses the latest values.
 */
package cn.alnora.update.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 带百分比数字的水平进度条：已完成段、"xx%"、未完成段依次排开
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private int progress;

    private int reachedBarColor = 0xFF6A4CE0;
    private final int unreachedBarColor = 0xFFCCCCCC;
    private int progressTextColor = 0xFF6A4CE0;

    private final float reachedBarHeight;
    private final float unreachedBarHeight;
    /**
     * This gap is applied on both sides of the label.
     */
    private final float textOffset;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reachedBarHeight = dp2px(1.5f);
        unreachedBarHeight = dp2px(1f);
        textOffset = dp2px(3f);
        // The label is 10sp, so it scales with the user's font size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) (textPaint.descent() - textPaint.ascent());
        // For example, a 27 px text height and bars of at most 3 px give 27 plus top and bottom
        // padding; width comes from the measure spec.
        int height = Math.max(textHeight, (int) Math.max(reachedBarHeight, unreachedBarHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // 已完成段的长度按进度占 (总宽 - 文字宽) 的比例
        float reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / MAX;

        // Example: content width 300 px, label 30 px, offset 6 px, progress 50 gives reachedEnd =
        // left + 258 * 50 / 100 = left + 129. At 0, reachedEnd equals left and no reached bar is
        // drawn.
        if (reachedEnd > left) {
            barPaint.setColor(reachedBarColor);
            canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2, barPaint);
        }
        // At 0, the label starts at the left edge instead of one offset past it.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        textPaint.setColor(progressTextColor);
        // Subtracting half of descent plus ascent centers the glyph box vertically on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // At 100, the label ends one offset before right, so unreachedStart equals right and no
        // unreached bar is drawn.
        if (unreachedStart < right) {
            barPaint.setColor(unreachedBarColor);
            canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right, centerY + unreachedBarHeight / 2, barPaint);
        }
    }

    /**
     * 设置进度（0 到 100），超出范围的值取边界
     */
    public void setProgress(int progress) {
        // For example, 120 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setReachedBarColor(int color) {
        this.reachedBarColor = color;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        invalidate();
    }
}

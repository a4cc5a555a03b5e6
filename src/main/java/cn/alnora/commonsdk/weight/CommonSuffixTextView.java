/*
 * Shows text with suffixText appended and, past foldLineMax lines, trims characters before the
 * suffix and inserts ellipseText. setText stores the raw text and shows it with the suffix, then
 * requests layout. onMeasure caches that layout via updateFoldHeights, which must precede
 * ellipsizeText, then swaps in the trimmed text and clamps the height.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * @Description: 末尾带省略号的文本
 */
public class CommonSuffixTextView extends androidx.appcompat.widget.AppCompatTextView {

    private CharSequence ellipseText = "...";
    private CharSequence suffixText = "老师您好，";
    /**
     * Text without the suffix, seeded from the XML text in the constructor and replaced by setText
     * only while folding is enabled.
     */
    private CharSequence originalText;
    private CharSequence displayText;

    private int fullHeight;
    /**
     * Zero or less disables both the suffix and the folding.
     */
    private int foldLineMax = 2;
    private int foldHeight;

    /**
     * Paint, width and alignment for ellipsizeText come from here, so it is stale until
     * updateFoldHeights runs.
     */
    private Layout layout;

    public CommonSuffixTextView(Context context) {
        this(context, null);
    }

    public CommonSuffixTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSuffixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (originalText == null) {
            originalText = getText();
        }
    }

    private CharSequence ellipsizeText(CharSequence text) {
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        // A DynamicLayout over the builder reflows on every delete, so getLineCount in the loop
        // sees each edit.
        DynamicLayout layout = new DynamicLayout(spannableText, this.layout.getPaint(), this.layout.getWidth(),
                this.layout.getAlignment(),
                1.0F, 0.0F, false);
        int lineCount = layout.getLineCount();
        if (lineCount > foldLineMax && foldLineMax != 0) {
            int suffixBeginIndex = originalText.length();
            // Example: original "abcdef" with suffix "XY" becomes "abcdef...XY", then 'f', 'e' and
            // so on are deleted until the text fits.
            spannableText.replace(suffixBeginIndex, spannableText.length(), ellipseText.toString() + suffixText);
            // Remove characters before the suffix until the text fits into the allowed lines
            do {
                suffixBeginIndex--;
                spannableText.delete(suffixBeginIndex, suffixBeginIndex + 1);
            } while (suffixBeginIndex > 0 && layout.getLineCount() > foldLineMax);
            return spannableText;
        }
        return text;
    }

    private void updateFoldHeights() {
        layout = getLayout();

        //不折叠时高度
        fullHeight = (int) (
                layout.getLineBottom(layout.getLineCount() - 1)
                        - layout.getLineTop(0)
                        + getPaddingBottom()
                        + getPaddingTop()
                        + 0.5
        );

        //折叠状态下的高度
        if (layout.getLineCount() <= foldLineMax) {
            foldHeight = fullHeight;
        } else {
            // Example: line bottom 40, top 0, padding 5+5 and spacing 2 give (int)52.5 = 52.
            foldHeight = (int) (
                    layout.getLineBottom(foldLineMax - 1)
                            - layout.getLineTop(0)
                            + getPaddingBottom()
                            + getPaddingTop()
                            + 0.5
                            + getLineSpacingExtra()
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getLayout is null before the first layout pass.
        if (foldLineMax > 0 && getLayout() != null) {
            updateFoldHeights();
            // Equal heights mean the text already fits, so nothing is trimmed.
            if (foldHeight != fullHeight) {
                displayText = ellipsizeText(originalText.toString() + suffixText);
                // Calling super skips the override, so originalText keeps the untrimmed text and
                // the suffix is not added twice.
                super.setText(displayText, BufferType.NORMAL);
                setMeasuredDimension(getMeasuredWidth(), foldHeight);
            }
        }
    }

    public void setEllipseText(CharSequence ellipseText) {
        this.ellipseText = ellipseText;
    }

    /**
     * None of these setters requests layout, so changes show on the next setText or measure.
     */
    public void setFoldLineMax(int foldLineMax) {
        this.foldLineMax = foldLineMax;
    }

    public void setSuffixText(CharSequence suffixText) {
        this.suffixText = suffixText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // With folding off or null text, the text passes through without the suffix and
        // originalText is left as is.
        if (foldLineMax > 0 && text != null) {
            originalText = text;
            super.setText(text.toString() + suffixText, type);
            requestLayout();
        } else {
            super.setText(text, type);
        }
    }

}

/*
 * Text view that folds long text to a fixed number of lines, ending in an ellipsis and a clickable
 * tip. Text from the caller is kept in fullText; the shown text is worked out in onMeasure once
 * the content width is known, by laying out candidates with StaticLayout. Any setting change or
 * tip click clears appliedWidth and requests layout, so the next measure pass applies the text
 * again. apply writes its result through setText with applying set, so the stored full text is not
 * overwritten by the folded one.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 可折叠的文本：超过 foldLines 行时折叠成 foldLines 行，末尾显示省略号和提示文字（如“更多”）。
 * 点击提示文字回调 OnTipClickListener，返回 true 时在折叠与展开之间切换。
 */
public class CommonFoldableTextView extends AppCompatTextView {
    // No initializers here: TextView's constructor sets the XML text before they would run.
    private CharSequence fullText;
    /**
     * Zero, the default, leaves the text unfolded however long it is.
     */
    private int foldLines;
    private String ellipsis = "...";
    private String tip = "";
    private boolean fold = true;
    private int foldTextColor;
    private OnTipClickListener tipClickListener;
    /**
     * Set only while apply writes the shown text, so setText can tell that text apart from the
     * caller's.
     */
    private boolean applying;
    /**
     * Content width the shown text was last worked out for; 0 forces a new pass on the next
     * measure.
     */
    private int appliedWidth;

    public CommonFoldableTextView(Context context) {
        this(context, null);
    }

    public CommonFoldableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonFoldableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The tip takes the text colour by default until setFoldTextColor sets another.
        foldTextColor = getCurrentTextColor();
        setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod makes the tip span clickable; the transparent highlight keeps a
        // pressed tip from getting a coloured background.
        setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * @param lines    折叠时显示的行数，0 表示不折叠
     * @param listener 提示文字的点击回调
     */
    public void setFoldLines(int lines, OnTipClickListener listener) {
        this.foldLines = lines;
        this.tipClickListener = listener;
        refold();
    }

    /**
     * @param ellipsis 折叠处的省略号
     * @param tip      省略号后面的提示文字
     * @param fold     是否折叠
     */
    public void setTip(String ellipsis, String tip, boolean fold) {
        this.ellipsis = ellipsis == null ? "" : ellipsis;
        this.tip = tip == null ? "" : tip;
        this.fold = fold;
        refold();
    }

    public void setFoldTextColor(int color) {
        this.foldTextColor = color;
        refold();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!applying) {
            // Text from outside is the full text; the folded form is worked out at measure time.
            fullText = text == null ? "" : text;
            // A new text needs a new fold even if the width has not changed.
            appliedWidth = 0;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width left for text once compound padding and drawables are taken off, the same width
        // StaticLayout is given.
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Runs apply only once per width; without this check, each setText inside apply could lead
        // to a new layout and another apply.
        if (width > 0 && width != appliedWidth) {
            appliedWidth = width;
            apply(width);
            // Measures again because the shown text can now have a different number of lines.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void refold() {
        // Clearing the width makes the next onMeasure run apply whatever the width is.
        appliedWidth = 0;
        requestLayout();
    }

    /**
     * Shows the full text, or when folded and longer than foldLines lines, as much of it as fits in
     * foldLines lines together with the ellipsis and the tip. An unfolded long text ends with the
     * tip so it can be folded again.
     */
    private void apply(int width) {
        CharSequence full = fullText == null ? "" : fullText;
        CharSequence shown = full;
        StaticLayout fullLayout = layout(full, width);
        // Text that fits in foldLines lines, or any text when foldLines is 0, is shown as it is
        // with no tip.
        if (foldLines > 0 && fullLayout.getLineCount() > foldLines) {
            if (fold) {
                // Starts from the end of the last shown line and drops characters until it fits.
                int end = fullLayout.getLineEnd(foldLines - 1);
                SpannableStringBuilder candidate;
                do {
                    candidate = new SpannableStringBuilder(full.subSequence(0, end)).append(ellipsis);
                    appendTip(candidate);
                    end--;
                } while (end > 0 && layout(candidate, width).getLineCount() > foldLines);
                shown = candidate;
            } else {
                // The space keeps the tip apart from the last word of the full text.
                SpannableStringBuilder candidate = new SpannableStringBuilder(full).append(' ');
                appendTip(candidate);
                shown = candidate;
            }
        }
        // applying stays set during the call, so the override above keeps fullText as it is.
        applying = true;
        setText(shown);
        applying = false;
    }

    private void appendTip(SpannableStringBuilder builder) {
        int start = builder.length();
        builder.append(tip);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The listener receives the state before the change; with no listener, a click
                // changes nothing.
                boolean toggle = tipClickListener != null && tipClickListener.onTipClick(CommonFoldableTextView.this, fold);
                if (toggle) {
                    fold = !fold;
                    // Folding again needs a new pass through apply, which the cleared width
                    // forces.
                    refold();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the tip in the fold colour without the usual link underline.
                ds.setColor(foldTextColor);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private StaticLayout layout(CharSequence text, int width) {
        // Built with the view's own paint and line spacing, so line counts match what the view
        // will show.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    public interface OnTipClickListener {
        /**
         * @param isFold 点击时是否为折叠状态
         * @return true 切换折叠/展开，false 保持不变
         */
        boolean onTipClick(CommonFoldableTextView foldableTextView, boolean isFold);
    }
}

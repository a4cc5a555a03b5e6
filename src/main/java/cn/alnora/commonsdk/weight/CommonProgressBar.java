/*
 * Progress bar whose percentage label slides sideways to sit over the current progress point.
 * setPercent() always stores the value, but updates the bar, the text and the label's start margin
 * only after the view has a measured width. onMeasure() re-applies the stored value, so a
 * percentage set before layout shows up once the view is measured.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

/**
 * 带有百分比值的ProgressBar
 */

public class CommonProgressBar extends RelativeLayout {

    private static final String TAG = "CommonProgressBar";
    private RelativeLayout contentLayout;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Last value passed to setPercent(), re-applied on every measure.
     */
    private int percent;

    public CommonProgressBar(Context context) {
        super(context);
        initViews();
    }

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommonProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.comm_progress_bar, this);
        contentLayout = v.findViewById(R.id.layout);
        progressText = v.findViewById(R.id.tv_progress);
        progressBar = v.findViewById(R.id.progressbar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setPercent(percent);
    }

    public void setPercent(@IntRange(from = 0, to = 100) int percent) {
        this.percent = percent;
        // Before the first measure, only the value is stored.
        if (getMeasuredWidth() == 0) {
            return;
        }
        progressText.setText(percent + "%");
        progressBar.setProgress(percent);
        // Label width is the text width plus 10dp of padding.
        int width = (int) (progressText.getPaint().measureText(percent + "%") + UiUtils.dpToPx(10));
        // Centres the label on the progress point; for example, a 300px width, 50% and a 60px
        // label give 150 - 30 = 120.
        int startMargin = (int) (getMeasuredWidth() * percent / 100f - width / 2);

        LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        // Keeps the label inside the view; at 100% the same numbers give 270, which is clamped to
        // 300 - 60 = 240, and a negative value becomes 0.
        if (startMargin > 0) {
            startMargin = Math.min(startMargin, getMeasuredWidth() - width);
        } else {
            startMargin = 0;
        }
        layoutParams.setMarginStart(startMargin);
        contentLayout.setLayoutParams(layoutParams);
    }
}

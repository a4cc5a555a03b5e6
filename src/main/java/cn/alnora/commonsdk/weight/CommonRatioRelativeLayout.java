/*
 * A RelativeLayout whose height follows its width: a positive rlRatio attribute makes each measure
 * pass replace the height spec with an exact height of width divided by the ratio before the
 * normal layout runs. Without the attribute the ratio is 0 and measuring is unchanged.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.alnora.commonsdk.R;

/**
 * 按比例约束的RelativeLayout
 *
 */
public class CommonRatioRelativeLayout extends RelativeLayout {


    private float ratio;

    public CommonRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public CommonRatioRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRatioRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonRatioRelativeLayout, defStyleAttr, 0);
        ratio = a.getFloat(R.styleable.CommonRatioRelativeLayout_rlRatio, 0);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 360 px with rlRatio 2 gives an exact height of 180 for this layout and
        // the children measured inside it. The cast truncates any fraction.
        heightMeasureSpec = ratio > 0 ? MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}

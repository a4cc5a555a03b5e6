/*
 * Forces the image's height from its width: the ratio attribute is read once in the constructor,
 * and when it is positive each measure pass swaps the incoming height spec for an exact height of
 * width divided by ratio. A missing attribute gives 0, which keeps normal measuring.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.alnora.commonsdk.R;

/**
 * ImageView,可设置其宽/高
 * 默认为高
 */
public class CommonRatioImageView extends androidx.appcompat.widget.AppCompatImageView {


    private float ratio;

    public CommonRatioImageView(Context context) {
        this(context, null);
    }

    public CommonRatioImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonRatioImageView, defStyleAttr, 0);
        ratio = a.getFloat(R.styleable.CommonRatioImageView_ratio, 0);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width spec of 300 px with ratio 1.5 gives an EXACTLY height of 200. The cast
        // truncates, so a width of 301 also gives 200. Only the width spec's size is used,
        // whatever its mode.
        heightMeasureSpec = ratio > 0 ? MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}

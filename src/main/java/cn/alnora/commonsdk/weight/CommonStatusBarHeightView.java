/*
 * Reserves a strip whose width follows the parent's width spec and whose height is forced to the
 * larger of StatusBarUtils.getStatusBarHeight and UiUtils.dpToPx(20).
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.alnora.basicres.utils.StatusBarUtils;
import cn.alnora.basicres.utils.UiUtils;

public class CommonStatusBarHeightView extends View {

    public CommonStatusBarHeightView(Context context) {
        super(context);
    }

    public CommonStatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonStatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY mode ignores the parent's height spec, and Math.max keeps the strip from
        // collapsing when the status bar height comes back as zero.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Math.max(StatusBarUtils.getStatusBarHeight(getContext()), UiUtils.dpToPx(20)), MeasureSpec.EXACTLY));
    }
}

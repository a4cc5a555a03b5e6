/*
 * Cuts a half-circle notch out of its own background on the left or right edge, as chosen by the
 * isLeft attribute. The circle is centred on that edge at mid-height, with a radius of half the
 * height, so only the half lying inside the view is erased. onSizeChanged stores the size the
 * drawing uses and requests a redraw.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.alnora.commonsdk.R;

public class CommonSemiCircleView extends View {

    Paint paint;
    boolean isLeft; //画左侧还是右侧
    /**
     * Last size from onSizeChanged. Both are 0 until the first layout, so nothing is cut before
     * then.
     */
    int width;
    int height;

    public CommonSemiCircleView(Context context) {
        this(context, null);
    }

    public CommonSemiCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSemiCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonSemiCircleView);
        if (typedArray != null) {
            // Defaults to false, which puts the notch on the right edge.
            isLeft = typedArray.getBoolean(R.styleable.CommonSemiCircleView_isLeft, false);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR erases the pixels the circle covers instead of painting a colour. The view draws
        // into its own layer, so only its own background is cut and what lies behind it shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = isLeft ? 0F : (float) width;
        // Example: a 200×80 view with isLeft false gets a circle centred at (200, 40) with radius
        // 40. height / 2 is integer division, so a height of 81 also gives 40.
        canvas.drawCircle(center, height / 2, height / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        invalidate();
    }
}

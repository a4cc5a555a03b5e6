/*
 * Image view that clips its drawing to the largest circle centred in its bounds; the path is
 * rebuilt on each size change and used in onDraw.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形ImageView，图片按控件内切圆裁剪，用于头像
 */
public class CommonCircleImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public CommonCircleImageView(Context context) {
        this(context, null);
    }

    public CommonCircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle is centred in the view; its diameter is the shorter side.
        clipPath.reset();
        // For a 100 by 60 view the circle is centred at (50, 30) with radius 30, so the sides of
        // the wider image are cut off.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is restored after drawing, so it does not carry into anything the canvas draws
        // later.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

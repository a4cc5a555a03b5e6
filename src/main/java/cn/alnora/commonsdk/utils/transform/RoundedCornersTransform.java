package cn.alnora.commonsdk.utils.transform;

import android.graphics.Bitmap;

import cn.alnora.basicres.utils.UiUtils;

import com.bumptech.glide.load.p.a0.e_2;
import com.bumptech.glide.load.r.d.g0;
import com.bumptech.glide.load.r.d.l;

/**
 * 图片Transform
 */
public class RoundedCornersTransform extends l {

    private int radius;

    /**
     * This would leave radius at 0; only the int constructor is public.
     */
    private RoundedCornersTransform() {
    }

    @Override
    protected Bitmap a(e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        // g0.b receives the parent's result, not toTransform.
        Bitmap bitmap = super.a(pool, toTransform, outWidth, outHeight);
        return g0.b(pool, bitmap, radius);
    }

    public RoundedCornersTransform(int radius) {
        // The radius arrives in dp and is stored in pixels at construction, so it scales with
        // screen density.
        this.radius = UiUtils.dpToPx(radius);
    }
}

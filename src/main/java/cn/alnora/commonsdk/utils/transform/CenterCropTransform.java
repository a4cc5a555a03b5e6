package cn.alnora.commonsdk.utils.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.p.a0.e_2;
import com.bumptech.glide.load.r.d.g0;
import com.bumptech.glide.load.r.d.l;

/**
 * 图片Transform扩展，与Glide中使用相同，可以将图片进行剪裁
 */
public class CenterCropTransform extends l {

    @Override
    protected Bitmap a(e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The parent's output, not the original bitmap, is passed to g0.c with the same target
        // size.
        Bitmap transform = super.a(pool, toTransform, outWidth, outHeight);
        return g0.c(pool, transform, outWidth, outHeight);
    }
}

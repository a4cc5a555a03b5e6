package cn.alnora.commonsdk.utils.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 图片Transform扩展，与Glide中使用相同，可以将图片进行剪裁
 */
public class CenterCropTransform extends CenterCrop {

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The parent's output, not the original bitmap, is passed to
        // TransformationUtils.centerCrop with the same target size.
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.centerCrop(pool, transform, outWidth, outHeight);
    }
}

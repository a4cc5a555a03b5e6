/*
 * A Glide bitmap transformation that first lets CenterCrop fit the image to the target size and
 * then rounds its corners. The radius is given in dp and converted to pixels once in the public
 * constructor. equals, hashCode and updateDiskCacheKey all derive from the class ID and that pixel
 * radius, so instances with equal radius share cache entries.
 */
package cn.alnora.commonsdk.utils.transform;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import cn.alnora.basicres.utils.UiUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 图片Transform
 */
public class RoundedCornersTransform extends CenterCrop {

    private static final String ID = "cn.alnora.commonsdk.utils.transform.RoundedCornersTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private int radius;

    private RoundedCornersTransform() {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // TransformationUtils.roundedCorners receives the parent's result, not toTransform.
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, bitmap, radius);
    }

    public RoundedCornersTransform(int radius) {
        // From here on, radius holds pixels, so two dp values that convert to the same pixel count
        // compare equal.
        this.radius = UiUtils.dpToPx(radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as 4 big-endian bytes after the ID, so each pixel radius yields a
        // distinct disk cache key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}

/*
 * Static helpers for drawables and bitmaps: a checked-state selector, sizing of a TextView's
 * compound drawable, bitmap scaling and rotation, and reading a photo's EXIF rotation. The
 * compound-drawable helpers pick the last non-null drawable and pass it to fitDrawableWidth or
 * scaleDrawable, which set its bounds in place. The bitmap helpers recycle their input whenever
 * they return a different bitmap, so callers must switch to the returned one. readExifRotation
 * yields 0, 90, 180 or 270 degrees, which rotateBitmap accepts directly.
 */
package cn.alnora.basicres.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.widget.TextView;

import java.io.IOException;

public class ImageUtils {
    private ImageUtils() {
        //一个工具类
        //禁止实例化
        throw new IllegalStateException("you can't instantiate me!");
    }

    /**
     * 选中状态选择器
     */
    public static Drawable createStateDrawable(Drawable normalDrawable, Drawable checkedDrawable){
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked state must be added before the empty set, because a state list uses the
        // first matching entry and the empty set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * 按期望宽度缩放TextView的复合Drawable（取最后一个非空的）
     * @param expectedWidthPx 期望的长度
     * @return 计算完毕的drawable
     */
    public static Drawable fitCompoundDrawableWidth(float expectedWidthPx, TextView textView){
        Drawable[] drawables = textView.getCompoundDrawables();

        Drawable drawable = null;

        // getCompoundDrawables returns left, top, right, bottom, so the loop keeps the last
        // non-null one in that order; with left and right both set, the right one is used.
        for (Drawable value : drawables) {
            if (value != null) {
                drawable = value;
            }
        }

        return fitDrawableWidth(expectedWidthPx, drawable);
    }

    public static Drawable scaleCompoundDrawable(float scale, TextView textView){
        Drawable[] drawables = textView.getCompoundDrawables();

        Drawable drawable = null;

        for (Drawable item : drawables) {
            if (item != null) {
                drawable = item;
            }
        }

        return scaleDrawable(scale, drawable);
    }


    public static Drawable fitDrawableWidth(float expectedWidthPx, Drawable drawable){
        // Scale is target width over natural width: 48px wanted from a 24px-wide drawable gives
        // 2.0, and scaleDrawable applies it to both sides so the aspect ratio holds.
        float scale = expectedWidthPx * 1.0f / drawable.getIntrinsicWidth();
        return scaleDrawable(scale, drawable);
    }

    public static Drawable scaleDrawable(float scale, Drawable drawable){
        // Adding 0.5 before truncation rounds to the nearest pixel: 30 × 0.75 = 22.5 becomes 23.
        int bound_width = (int) (drawable
                .getIntrinsicWidth() * scale + 0.5f);
        int bound_height = (int) (drawable
                .getIntrinsicHeight() * scale + 0.5f);

        // Bounds are set on the passed drawable itself; setCompoundDrawables draws using these
        // bounds, so this step must come before attaching.
        drawable.setBounds(0, 0, bound_width, bound_height);

        return drawable;
    }


    /**
     * 设置TextView左边drawable
     */
    public static void setLeftCompoundDrawable(TextView textView, Drawable drawable){
        // Clears the top, right and bottom drawables; the drawable's current bounds decide its
        // size.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 缩放图片
     * @param src 源图片
     * @param dstWidth 要缩放至的宽度
     * @param dstHeight 要缩放至的高度
     * @return 缩放好的图片
     */
    public static Bitmap scaleBitmap(Bitmap src, float dstWidth, float dstHeight){
        int w = src.getWidth();
        int h = src.getHeight();

        Matrix matrix = new Matrix();
        // Each axis gets its own factor: 200×100 to 100×100 gives 0.5 by 1.0, so the aspect ratio
        // may change.
        matrix.postScale(dstWidth / w, dstHeight / h); //长和宽放大缩小的比例
        Bitmap resizeBmp = null;
        try {
            resizeBmp = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(resizeBmp == null){
            resizeBmp = src;
        }

        // createBitmap can hand back the source itself, so the source is recycled only when a
        // distinct bitmap was made.
        if(src != resizeBmp) {
            src.recycle();
        }

        return resizeBmp;
    }

    /**
     * 根据角度旋转bitmap
     * @param angle 旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap src, int angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap afterBitmap = null;
        try {
            afterBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix,
                    true);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        // If creation failed, the unrotated source is returned and is not recycled.
        if (afterBitmap == null) {
            afterBitmap = src;
        }
        if (src != afterBitmap) {
            src.recycle();
        }
        return afterBitmap;
    }

    /**
     * 根据ExifInterface方向属性获取旋转角度
     */
    public static int readExifRotation(String path) {
        int orientation_flag = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation_flag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int angle = 0;
        // Flip and transpose flags, and any file that cannot be read, fall through to 0.
        switch (orientation_flag) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
        }
        return angle;
    }
}

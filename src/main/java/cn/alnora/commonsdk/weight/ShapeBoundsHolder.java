/*
 * Holds a ShapeDrawable with a position, size and index, and sets the drawable's bounds scaled by
 * a factor while keeping it vertically centred inside the stored height.
 */
package cn.alnora.commonsdk.weight;

import android.graphics.drawable.ShapeDrawable;
import android.util.Log;

public class ShapeBoundsHolder {
    private ShapeDrawable drawable;
    private int index;
    private float left = 0f;
    private float top = 0f;
    /**
     * Width and height start at 0, so the bounds are empty until they are set.
     */
    private float height;
    private float width;

    public ShapeBoundsHolder(ShapeDrawable drawable) {
        this.drawable = drawable;
    }

    public void setDrawable(ShapeDrawable drawable) {
        this.drawable = drawable;
    }

    public float getHeight() {
        return height;
    }

    public ShapeDrawable getDrawable() {
        return drawable;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public int getIndex() {
        return index;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setScaledBounds(float scale) {
        drawable.getShape();
        // 高度按比例缩放并垂直居中
        int scaledTop = (int) (height - (height * scale)) / 2;
        drawable.setBounds(0, scaledTop, (int) (width * scale), scaledTop + (int) (height * scale));
        Log.d("sqq", "width: " + width + " height:" + height);
    }
}

/*
 * A FrameLayout with no behaviour of its own. Each shorter constructor forwards to the next longer
 * one, filling in null attributes and zero style values, so every path ends in the four-argument
 * constructor, which calls init, whose body is empty.
 */
package cn.alnora.learning.teacher.mvvm.view.weight.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemUnitSection extends FrameLayout {
    public ItemUnitSection(@NonNull Context context) {
        this(context, null);
    }

    public ItemUnitSection(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemUnitSection(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ItemUnitSection(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }
}

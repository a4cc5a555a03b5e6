/*
 * Switch whose state can be changed without the slide animation or without firing the change
 * listener; for the latter it keeps its own reference to the listener it was given.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 通用开关按钮，可不带动画或不通知监听地切换状态
 */
public class CommonSwitchButtonNew extends SwitchCompat {
    /**
     * Set only through the override below, so it always matches the listener the parent holds.
     */
    private OnCheckedChangeListener checkedChangeListener;

    public CommonSwitchButtonNew(Context context) {
        super(context);
    }

    public CommonSwitchButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSwitchButtonNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept so setCheckedNoEvent can take it off and put it back.
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * 切换状态，不播放滑动动画
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // Ends the thumb animation that setChecked may have started.
        jumpDrawablesToCurrentState();
    }

    /**
     * 切换状态，不通知监听
     */
    public void setCheckedNoEvent(boolean checked) {
        // The parent setter is used, not the override, so the kept listener is put back afterwards
        // rather than replaced by null.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    public interface SwitchToggleListener {
        void onToggle(boolean checked);
    }
}

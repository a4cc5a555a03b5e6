/*
 * Holds one flag, true by default, so a scrolling view can delegate its OverScrollable methods
 * here instead of keeping its own field.
 */
package cn.alnora.basicres.view;

/**
 * 可回弹控件的回弹开关，控件把 {@link OverScrollable} 的调用交给它处理。
 */
public class OverScrollHelper implements OverScrollable {
    private boolean overScrollEnable = true;

    @Override
    public boolean isOverScrollEnable() {
        return overScrollEnable;
    }

    @Override
    public void setOverScrollEnable(boolean enable) {
        this.overScrollEnable = enable;
    }
}

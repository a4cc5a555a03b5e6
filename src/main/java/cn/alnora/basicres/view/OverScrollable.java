/*
 * Contract for views whose over-scroll can be switched on and off. The default methods walk up the
 * view tree from a given parent.
 */
package cn.alnora.basicres.view;

import android.view.ViewParent;

/**
 * 可回弹的滚动控件。拖动开始时子控件关闭外层可回弹控件的回弹，松手后再打开，避免内外同时回弹。
 */
public interface OverScrollable {

    boolean isOverScrollEnable();

    void setOverScrollEnable(boolean enable);

    /**
     * 打开或关闭 parent 及其所有上层中可回弹控件的回弹
     */
    default void setParentOverScrollEnable(ViewParent parent, boolean enable) {
        // Starts at the given parent and climbs to the root, where getParent returns null. Every
        // OverScrollable on the way gets the same value, not only the nearest one.
        for (ViewParent p = parent; p != null; p = p.getParent()) {
            if (p instanceof OverScrollable) {
                ((OverScrollable) p).setOverScrollEnable(enable);
            }
        }
    }

    /**
     * 同 {@link #setParentOverScrollEnable}
     */
    default void setParentDisallowIntercept(ViewParent parent, boolean enable) {
        setParentOverScrollEnable(parent, enable);
    }
}

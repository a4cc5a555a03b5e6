/*
 * Callback that reports a visibility change as one boolean.
 */
package cn.alnora.basicres.ui;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}

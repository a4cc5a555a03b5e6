/*
 * Shows and hides the soft keyboard through InputMethodManager. The height is found on each global
 * layout by measuring how much of the window's bottom lies outside the visible display frame.
 * Layout listeners are kept in a static map by window so that a later register or unregister can
 * detach the old one from the view tree.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Map;
import java.util.HashMap;

/**
 * Shows and hides the soft keyboard and reports its height while it comes and goes.
 */
public final class KeyboardUtils {
    private static final Map<Window, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new HashMap<>();

    private KeyboardUtils() {
    }

    public interface KeyboardListener {
        /**
         * The keyboard's new height in pixels; 0 when it has been hidden.
         */
        void onSoftInputChanged(int height);
    }

    public static void showSoftInput(EditText editText) {
        // The input method attaches to the focused view, so focus is requested before the keyboard
        // is asked for.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the window token, so the EditText only serves to find its
            // window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * The part of the window the keyboard covers; smaller gaps (navigation bar) count as none.
     */
    private static int getSoftInputHeight(Window window) {
        View root = window.getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: root height 2000 and visible bottom 1200 give 800 covered, which is above 2000
        // / 5 = 400, so 800 is returned; a 120-pixel navigation bar stays under 400 and gives 0.
        int covered = root.getHeight() - visible.bottom;
        return covered > root.getHeight() / 5 ? covered : 0;
    }

    /**
     * Calls the listener each time the keyboard height changes; one listener per window, a new one
     * replaces the old. The window is held until the listener is unregistered.
     */
    public static void registerSoftInputChangedListener(Window window, KeyboardListener listener) {
        // Unregistering first detaches the previous layout listener from the view tree; replacing
        // only the map entry would leave it firing.
        unregisterSoftInputChangedListener(window);
        // Starting from the current height means a keyboard already open at registration is not
        // reported, only later changes; the one-element array lets the lambda keep the last value.
        final int[] lastHeight = {getSoftInputHeight(window)};
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            int height = getSoftInputHeight(window);
            // Global layout runs on every layout pass, not only when the keyboard moves; comparing
            // with the last height reports each real change once.
            if (height != lastHeight[0]) {
                lastHeight[0] = height;
                listener.onSoftInputChanged(height);
            }
        };
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(window, layoutListener);
    }

    public static void unregisterSoftInputChangedListener(Window window) {
        // Removing the map entry also drops the reference to the window.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = LISTENERS.remove(window);
        if (layoutListener != null) {
            window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}

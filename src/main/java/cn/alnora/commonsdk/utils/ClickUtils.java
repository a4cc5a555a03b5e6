/*
 * Keeps the last accepted tap time for each view id in one static map and reports a tap as fast
 * when it falls within a second of it. Rejected taps do not move that time, so taps at 0, 600 and
 * 1100 ms are accepted, rejected, then accepted again.
 */
package cn.alnora.commonsdk.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: a tap on the same view within the fast-click window of the last accepted
 * one is a fast click.
 */
public final class ClickUtils {
    private static final long FAST_CLICK_WINDOW_MS = 1000L;
    /**
     * Gains one entry per distinct view id and is never cleared; the synchronized method guards
     * it, since HashMap is not thread-safe.
     */
    private static final Map<Integer, Long> LAST_CLICKS = new HashMap<>();

    private ClickUtils() {
    }

    /**
     * For taps that have no view id of their own; they share one window.
     */
    public static boolean isFastClick() {
        return isFastClick(View.NO_ID);
    }

    /**
     * True when the view was tapped less than the window ago; otherwise the tap is recorded.
     */
    public static synchronized boolean isFastClick(int viewId) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot stretch or shorten the
        // window.
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(viewId);
        if (last != null && now - last < FAST_CLICK_WINDOW_MS) {
            return true;
        }
        LAST_CLICKS.put(viewId, now);
        return false;
    }
}

/*
 * Replaces SystemClock.sleep for the app, registered as a shadow of SystemClock, so that a
 * background thread really waits while the main thread's behaviour stays Robolectric's. The host
 * uses pass to move the main thread's time: it sleeps on the main thread, which moves the clock,
 * then runs the main looper one task at a time until it is idle.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's clock for the app's own threads: SystemClock.sleep off the main thread blocks that
 * thread for the time asked while the app's clock goes on (with the host's waits, and at least
 * that far), as on a phone; Robolectric would move the whole app's clock at once and let the
 * thread run on. On the main thread it moves the clock, as Robolectric does.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class PhoneClock extends ShadowPausedSystemClock {
    /**
     * The phone's time goes on for the main thread: its clock moves by millis and what is due runs;
     * while the thread keeps busy (a scroller that posts itself until its time is up) the clock goes
     * on by a frame, where Robolectric's idle would spin at one instant for good.
     */
    static void pass(long millis) {
        SystemClock.sleep(millis);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Every 100 tasks the clock moves 16 ms, about a frame, so a task that posts itself again
        // until a deadline finally reaches that deadline and stops.
        for (int task = 1; !main.isIdle(); task++) {
            main.runOneTask();
            if (task % 100 == 0) {
                SystemClock.sleep(16);
            }
        }
    }

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long start = SystemClock.uptimeMillis();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // If the real wait let the app's clock move less than asked, e.g. 30 of 100 ms, the
        // remaining 70 ms are added, so the thread never returns before the time it asked for.
        long ran = SystemClock.uptimeMillis() - start;
        if (ran < millis) {
            ShadowPausedSystemClock.sleep(millis - ran);
        }
    }
}

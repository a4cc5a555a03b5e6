package cn.alnora.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's clock for the app's own threads: SystemClock.sleep off the main thread blocks that
 * thread for the time asked while the app's clock goes on (with the host's waits, and at least
 * that far), as on a phone; Robolectric would move the whole app's clock at once and let the
 * thread run on. On the main thread it moves the clock, as Robolectric does.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class PhoneClock extends ShadowPausedSystemClock {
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
        long ran = SystemClock.uptimeMillis() - start;
        if (ran < millis) {
            ShadowPausedSystemClock.sleep(millis - ran);
        }
    }
}

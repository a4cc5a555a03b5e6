/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the entry of a navigation, Router.with(context).host(..).path(..).putXxx(..)...forward() (see
 * Navigator). It also keeps the repeat check: when Config.isUseRouteRepeatCheckInterceptor(), a
 * navigation to the same "host/path" less than routeRepeatCheckDuration ms (SystemClock.uptimeMillis)
 * after the previous started navigation to it is rejected.
 */
package com.xiaojinzi.component.impl;

import android.content.Context;
import android.os.SystemClock;

import com.xiaojinzi.component.Component;
import com.xiaojinzi.component.Config;

import java.util.HashMap;
import java.util.Map;

public class Router {
    /** "host/path" to the uptime of the last navigation started to it. */
    private static final Map<String, Long> LAST_STARTED = new HashMap<>();

    private Router() {
    }

    /**
     * A navigation from that context: an Activity, or any other Context (the target then starts in
     * a new task). A null context is resolved at forward() as for {@link #with()}.
     */
    public static Navigator with(Context context) {
        return new Navigator(context);
    }

    /**
     * A navigation from the current activity, else from the application (see Component.init).
     */
    public static Navigator with() {
        return new Navigator(null);
    }

    /**
     * Forgets the times of earlier navigations (Component.init calls it).
     */
    public static void clearRepeatCheck() {
        synchronized (LAST_STARTED) {
            LAST_STARTED.clear();
        }
    }

    /**
     * Whether a navigation to that key now is a repeat to be rejected.
     */
    static boolean isRepeat(String key) {
        Config config = Component.getConfig();
        if (config == null || !config.isUseRouteRepeatCheckInterceptor()) {
            return false;
        }
        synchronized (LAST_STARTED) {
            Long last = LAST_STARTED.get(key);
            if (last == null) {
                return false;
            }
            long elapsed = SystemClock.uptimeMillis() - last;
            // A clock that went back (a new process or test) is no repeat.
            return elapsed >= 0 && elapsed < config.getRouteRepeatCheckDuration();
        }
    }

    static void started(String key) {
        synchronized (LAST_STARTED) {
            LAST_STARTED.put(key, SystemClock.uptimeMillis());
        }
    }
}

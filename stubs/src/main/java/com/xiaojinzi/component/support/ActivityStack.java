/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * follows the activities of the Application given to Component.init (through its activity
 * lifecycle callbacks), so that a navigation whose context is missing starts from the current
 * activity, else from the application. (The router cannot use the app's own ActivityTracker: the
 * stand-ins are built before the app.)
 */
package com.xiaojinzi.component.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {
    private static final Callbacks CALLBACKS = new Callbacks();
    private static Application installedOn;
    /** Created and not yet destroyed, oldest first. */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();
    private static WeakReference<Activity> resumed;

    private ActivityStack() {
    }

    /**
     * Follows the activities of that application (once; a new application replaces the old one).
     */
    public static synchronized void install(Application application) {
        if (application == null || application == installedOn) {
            return;
        }
        if (installedOn != null) {
            installedOn.unregisterActivityLifecycleCallbacks(CALLBACKS);
        }
        ACTIVITIES.clear();
        resumed = null;
        installedOn = application;
        application.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    /**
     * The last resumed activity if it is still alive, else the newest live one, else null.
     */
    public static synchronized Activity getTopActivity() {
        Activity activity = resumed == null ? null : resumed.get();
        if (isAlive(activity)) {
            return activity;
        }
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            activity = ACTIVITIES.get(i).get();
            if (isAlive(activity)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The top activity, else the application being followed, else null.
     */
    public static synchronized Context getCurrentContext() {
        Activity activity = getTopActivity();
        return activity != null ? activity : installedOn;
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static synchronized void remove(Activity activity) {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity a = ACTIVITIES.get(i).get();
            if (a == null || a == activity) {
                ACTIVITIES.remove(i);
            }
        }
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ActivityStack.class) {
                ACTIVITIES.add(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (ActivityStack.class) {
                resumed = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }
    }
}

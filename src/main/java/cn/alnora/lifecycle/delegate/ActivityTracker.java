/*
 * Keeps a process-wide, oldest-first list of live activities plus a current activity, fed through
 * addActivity, removeActivity and setCurrentActivity, and uses them to start and finish
 * activities. Every read of the list goes through getActivityList, which copies it under the
 * list's own lock. The finish loops therefore work on a snapshot and are not disturbed when
 * activities are removed meanwhile. install must be given the Application before startActivity can
 * run with no activity alive.
 */
package cn.alnora.lifecycle.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The stack of live activities, oldest first, kept up to date by ActivityLifecycleDelegate. The
 * current activity is the one last resumed, until it stops.
 */
public class ActivityTracker {
    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a half-built instance.
     */
    private static volatile ActivityTracker instance;

    /**
     * Set by install and read only by startActivity, when no activity is available as a context.
     */
    private Application application;
    /**
     * Guarded by its own monitor; holds each activity at most once, in the order it was first
     * added.
     */
    private final List<Activity> activityList = new LinkedList<>();
    private Activity currentActivity;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public ActivityTracker install(Application application) {
        this.application = application;
        return this;
    }

    public void addActivity(Activity activity) {
        synchronized (activityList) {
            // A repeated add keeps the activity at its original position, so the list stays oldest
            // first.
            if (!activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activityList) {
            activityList.remove(activity);
        }
        // Clearing here keeps getCurrentContext and finishCurrentActivity from handing out an
        // activity that has left the list.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The current activity, else the newest one on the stack, else null.
     */
    public Context getCurrentContext() {
        return currentActivity != null ? currentActivity : getTopActivity();
    }

    public Activity getTopActivity() {
        synchronized (activityList) {
            // The newest activity is the last element; an empty list gives null rather than an
            // exception.
            return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
        }
    }

    public List<Activity> getActivityList() {
        synchronized (activityList) {
            // A copy, so callers can iterate it and finish activities while the live list changes.
            return new ArrayList<>(activityList);
        }
    }

    /**
     * Matches by simple class name only, so same-named classes from different packages match, and
     * finishing activities still count, unlike isActivityAlive.
     */
    public Boolean containsActivity(String simpleName) {
        for (Activity activity : getActivityList()) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isActivityAlive(String simpleName) {
        for (Activity activity : getActivityList()) {
            if (activity.getClass().getSimpleName().equals(simpleName) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void startActivity(Class<? extends Activity> activityClass) {
        Context context = getCurrentContext();
        // With no activity available, the Application becomes the context, and a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        Intent intent = new Intent(context != null ? context : application, activityClass);
        if (context == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public void finishCurrentActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public void finishTopActivity() {
        Activity top = getTopActivity();
        if (top != null) {
            top.finish();
        }
    }

    public void finishAll() {
        finishAllExcept(null);
    }

    public void finishAllActivities() {
        finishAll();
    }

    /**
     * Keeps only the current activity (or the newest one when none is current).
     */
    public void finishOtherActivities() {
        Context keep = getCurrentContext();
        // getCurrentContext only ever yields an activity or null, so this is the activity to keep;
        // null finishes all of them.
        finishAllExcept(keep instanceof Activity ? (Activity) keep : null);
    }

    /**
     * Finishes every activity below the newest one.
     */
    public void finishPreviousActivities() {
        finishAllExcept(getTopActivity());
    }

    /**
     * Returns to the oldest activity on the stack, finishing all above it.
     */
    public void finishToHome() {
        List<Activity> activities = getActivityList();
        // Walks from the newest down to index 1, so index 0 survives; for [A, B, C] it finishes C,
        // then B, and with one or no activities it does nothing.
        for (int i = activities.size() - 1; i > 0; i--) {
            activities.get(i).finish();
        }
    }

    public void exitApp() {
        finishAll();
        // finish only requests each close, so the process may end before the activities are
        // destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void finishAllExcept(Activity keep) {
        // Compares by identity; with keep null every activity in the snapshot is finished.
        for (Activity activity : getActivityList()) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}

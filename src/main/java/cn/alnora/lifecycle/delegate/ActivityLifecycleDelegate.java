/*
 * Follows every activity's lifecycle. The tracker adds each activity on create, sets it as current
 * on resume, clears it on stop if it is still current, and removes it on destroy. For each
 * ActivityHost a new ActivityDelegateImpl is stored in the shared map under a key built from the
 * activity's identity hash, and it receives every event. Its entry is removed after its onDestroy.
 * Every FragmentActivity also gets a FragmentLifecycle over the same map.
 */
package cn.alnora.lifecycle.delegate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

/**
 * Registered by AppLifecycleManager for every activity: keeps the ActivityTracker's stack, gives
 * each ActivityHost its ActivityDelegate (kept in the shared store) and attaches FragmentLifecycle,
 * over the same store, to every FragmentActivity.
 */
public class ActivityLifecycleDelegate implements Application.ActivityLifecycleCallbacks {
    /**
     * Prefix for activity delegate keys in the shared store.
     */
    private static final String ACTIVITY_DELEGATE_KEY = "activity_delegate:";

    private final ActivityTracker tracker;
    private final Map<String, Object> store;

    public ActivityLifecycleDelegate(ActivityTracker tracker, Application application, Map<String, Object> store) {
        this.tracker = tracker;
        this.store = store;
    }

    private static String keyOf(Activity activity) {
        // Uses the identity hash, not equals or hashCode, so each live activity instance maps to
        // its own entry.
        return ACTIVITY_DELEGATE_KEY + System.identityHashCode(activity);
    }

    private ActivityDelegate findDelegate(Activity activity) {
        // Activities that are not hosts yield null, so every callback below skips the delegate
        // step for them.
        return activity instanceof ActivityHost ? (ActivityDelegate) store.get(keyOf(activity)) : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        tracker.addActivity(activity);
        if (activity instanceof ActivityHost) {
            ActivityDelegate delegate = new ActivityDelegateImpl(activity);
            store.put(keyOf(activity), delegate);
            // The delegate is stored before its onCreate runs, so a lookup during its own onCreate
            // already finds it.
            delegate.onCreate(savedInstanceState);
        }
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentLifecycle(store), true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityDelegate delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes current, replacing whichever activity was current before.
        tracker.setCurrentActivity(activity);
        ActivityDelegate delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityDelegate delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clears only if this activity is still current. When moving from A to B, B resumes before
        // A stops, so A's stop leaves B as current.
        if (tracker.getCurrentActivity() == activity) {
            tracker.setCurrentActivity(null);
        }
        ActivityDelegate delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityDelegate delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.removeActivity(activity);
        ActivityDelegate delegate = findDelegate(activity);
        if (delegate != null) {
            delegate.onDestroy();
            // The entry is removed only after onDestroy, so the delegate is reachable through its
            // last callback and the store no longer holds it afterwards.
            store.remove(keyOf(activity));
        }
    }
}

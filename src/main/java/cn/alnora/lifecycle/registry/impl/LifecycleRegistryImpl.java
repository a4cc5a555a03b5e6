/*
 * Builds three objects once, at construction: the shared store map, an ActivityTracker installed
 * on the application, and an ActivityLifecycleDelegate that receives the tracker, the application
 * and the same store. The getters return those objects and never recreate them.
 * AppLifecycleManager creates one on its first onCreate and registers the delegate for activity
 * callbacks.
 */
package cn.alnora.lifecycle.registry.impl;

import android.app.Application;
import android.util.ArrayMap;

import cn.alnora.lifecycle.delegate.ActivityLifecycleDelegate;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.lifecycle.registry.LifecycleRegistry;

import java.util.Map;

public class LifecycleRegistryImpl implements LifecycleRegistry {
    private Map<String, Object> store;
    private Application application;
    private ActivityTracker delegateHost;
    private ActivityLifecycleDelegate activityDelegate;

    public LifecycleRegistryImpl(Application application) {
        this.application = application;
        init();
    }

    private void init() {
        // The same ArrayMap instance goes to the activity delegate, so entries it writes appear in
        // getStore.
        store = new ArrayMap<>();
        // The tracker is installed before the delegate is built, because the delegate takes the
        // tracker as an argument.
        delegateHost = ActivityTracker.getInstance().install(application);
        activityDelegate = new ActivityLifecycleDelegate(delegateHost, application, store);
    }

    @Override
    public Map<String, Object> getStore() {
        return store;
    }

    @Override
    public ActivityTracker getDelegateHost() {
        return delegateHost;
    }

    public ActivityLifecycleDelegate getActivityDelegate() {
        return activityDelegate;
    }

}

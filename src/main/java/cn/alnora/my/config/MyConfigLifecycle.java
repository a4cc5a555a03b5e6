/*
 * Lifecycle module that adds one application delegate, AppInitDelegate, to the list the caller
 * passes in. It adds nothing to the fragment or activity callback lists it receives.
 */
package cn.alnora.my.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;
import cn.alnora.my.lifecycle.AppInitDelegate;

import java.util.List;

public class MyConfigLifecycle implements LifecycleModule {
    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        // Appends to the shared list rather than replacing it, so delegates collected from other
        // modules are kept.
        delegates.add(new AppInitDelegate());
    }

    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> callbacks) {

    }

    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> callbacks) {

    }
}

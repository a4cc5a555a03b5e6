/*
 * Plugs the training module into the app lifecycle framework. When asked for app delegates it adds
 * one TrainingLifecycleDelegate to the list it is given. It adds no fragment or activity
 * callbacks.
 */
package cn.alnora.training.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;
import cn.alnora.training.lifecycle.TrainingLifecycleDelegate;

import java.util.List;

public class TrainingConfigLifecycle implements LifecycleModule {

    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        // A new delegate object is created on each call.
        delegates.add(new TrainingLifecycleDelegate());
    }

    /**
     * Left empty, so the callbacks list comes back unchanged.
     */
    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> callbacks) {

    }

    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> callbacks) {

    }
}

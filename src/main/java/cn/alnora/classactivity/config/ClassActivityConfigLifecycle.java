/*
 * Hooks this module into the app's lifecycle framework by adding one ClassActivityAppDelegate to
 * the delegate list it is handed; it registers no fragment or activity callbacks.
 */
package cn.alnora.classactivity.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.classactivity.delegate.ClassActivityAppDelegate;
import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.List;

public class ClassActivityConfigLifecycle implements LifecycleModule {
    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        // A new instance is added on every call, so collecting twice into the same list registers
        // two delegates.
        delegates.add(new ClassActivityAppDelegate());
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

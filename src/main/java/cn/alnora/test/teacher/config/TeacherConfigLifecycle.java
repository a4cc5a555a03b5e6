/*
 * Plugs the teacher module into the lifecycle framework by contributing one application delegate,
 * TeacherAppDelegate, and no fragment or activity callbacks.
 */
package cn.alnora.test.teacher.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;
import cn.alnora.test.teacher.lifecycle.TeacherAppDelegate;

import java.util.List;

public class TeacherConfigLifecycle implements LifecycleModule {

    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        // A new instance is added on every call, so calling collectDelegates twice adds two
        // delegates.
        delegates.add(new TeacherAppDelegate());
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

/*
 * Registers the student module with the lifecycle framework. collectDelegates appends one
 * StudentLifecycleDelegate to the caller's list, while the fragment and activity callback hooks
 * add nothing.
 */
package cn.alnora.learning.student.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.learning.student.delegate.StudentLifecycleDelegate;
import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.List;

public class StudentConfigLifecycle implements LifecycleModule {
    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        // Appends to the caller-owned list and removes nothing, so delegates collected by other
        // modules stay in place.
        delegates.add(new StudentLifecycleDelegate());
    }

    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> callbacks) {

    }

    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> callbacks) {

    }

}

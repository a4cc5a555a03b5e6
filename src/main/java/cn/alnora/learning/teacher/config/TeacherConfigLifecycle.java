/*
 * Plugs the teacher module into the LifecycleModule hook: of the three collect methods, only
 * collectDelegates contributes anything, adding one TeacherLifecycleDelegate, while the fragment
 * and activity callback lists are left untouched.
 */
package cn.alnora.learning.teacher.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.learning.teacher.lifecycle.TeacherLifecycleDelegate;
import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.List;

public class TeacherConfigLifecycle implements LifecycleModule {

    @Override
    public void collectDelegates(Context context, List<AppDelegate> list) {
        // Appends rather than replaces, so delegates that other modules already added stay in the
        // list.
        list.add(new TeacherLifecycleDelegate());
    }

    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> list) {

    }

    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> list) {

    }
}

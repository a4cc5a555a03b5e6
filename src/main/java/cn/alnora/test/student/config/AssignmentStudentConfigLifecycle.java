/*
 * Registers this module's app-level lifecycle delegate with the host lifecycle collection. Only
 * collectDelegates contributes anything, adding one delegate per call, while the fragment and
 * activity callback collectors leave their lists untouched.
 */
package cn.alnora.test.student.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;
import cn.alnora.test.student.delegate.AssignmentStudentLifecycleDelegate;

import java.util.List;

/**
 *
 * 作业测试模块
 */

public class AssignmentStudentConfigLifecycle implements LifecycleModule {

    /**
     * Each call appends a new delegate instance, so calling it twice with the same list adds two
     * delegates.
     */
    @Override
    public void collectDelegates(Context context, List<AppDelegate> list) {
        //作业测试模块
        list.add(new AssignmentStudentLifecycleDelegate());
    }

    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> list) {

    }

    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> list) {

    }
}

/*
 * Connects the study module to the app lifecycle framework. It contributes one application
 * delegate, the app initializer, and no fragment or activity callbacks.
 */
package cn.alnora.course.study.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.course.study.app.AppInitializer;
import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.List;

public class CourseStudyConfigLifecycle implements LifecycleModule {
    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        delegates.add(new AppInitializer());
    }

    /**
     * Adds nothing, so the callback list passes through unchanged.
     */
    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> callbacks) {

    }

    /**
     * Also adds nothing; only collectDelegates contributes to its list.
     */
    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> callbacks) {

    }
}

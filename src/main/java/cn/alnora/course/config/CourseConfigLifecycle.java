/*
 * Plugs the course module into the lifecycle framework: collectDelegates appends one new
 * CourseDelegate to the caller's list, and the two other collectors leave their lists unchanged.
 */
package cn.alnora.course.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.course.app.CourseDelegate;
import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.List;

/**
 * 课程模块生命周期配置，注册课程模块 AppDelegate。
 *
 */
public class CourseConfigLifecycle implements LifecycleModule {

    @Override
    public void collectDelegates(Context context, List<AppDelegate> delegates) {
        // Each call appends a fresh instance, so calling collectDelegates twice registers two
        // delegates.
        delegates.add(new CourseDelegate());
    }

    @Override
    public void collectFragmentCallbacks(Context context,
            List<FragmentManager.FragmentLifecycleCallbacks> callbacks) {
    }

    @Override
    public void collectActivityCallbacks(Context context,
            List<Application.ActivityLifecycleCallbacks> callbacks) {
    }
}

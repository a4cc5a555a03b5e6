/*
 * Implements AppDelegate with an empty onCreate and a fixed priority of 5, so the course module
 * adds no work of its own when the application starts.
 */
package cn.alnora.course.app;

import android.app.Application;

import cn.alnora.lifecycle.delegate.AppDelegate;

/**
 * The course module's share of the application lifecycle, added by CourseConfigLifecycle. The
 * module needs no start-up work of its own; it takes the default priority of the feature modules.
 */
public class CourseDelegate implements AppDelegate {
    @Override
    public void onCreate(Application application) {
    }

    @Override
    public int priority() {
        return 5;
    }
}

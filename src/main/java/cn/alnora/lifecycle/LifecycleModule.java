/*
 * Contract for a pluggable module that appends its app delegates, activity callbacks and fragment
 * callbacks to lists supplied by the caller, given the application context.
 */
package cn.alnora.lifecycle;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.List;

public interface LifecycleModule {
    /**
     * Implementations add to result rather than return a new list, so several modules can fill one
     * shared list.
     */
    void collectDelegates(Context appContext, List<AppDelegate> result);

    void collectActivityCallbacks(Context appContext, List<Application.ActivityLifecycleCallbacks> result);

    void collectFragmentCallbacks(Context appContext, List<FragmentManager.FragmentLifecycleCallbacks> result);

}

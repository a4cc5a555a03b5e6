/*
 * Plugs the login module into the lifecycle framework. Of the three collection hooks, only the
 * delegate hook contributes anything, adding a LoginLifecycleDelegate to the supplied list; the
 * fragment and activity callback lists are left untouched.
 */
package cn.alnora.login.config;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.AppDelegate;
import cn.alnora.login.b.LoginLifecycleDelegate;

import java.util.List;

public class LoginConfigLifecycle implements LifecycleModule {

    @Override
    public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> list) {
        // 无需实现
    }

    @Override
    public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> list) {
        // 无需实现
    }

    @Override
    public void collectDelegates(Context context, List<AppDelegate> list) {
        // Each call appends a new instance, so calling this twice with the same list yields two
        // delegates.
        list.add(new LoginLifecycleDelegate());
    }
}

/*
 * Ties the "app" module into the component framework's lifecycle. On creation it registers its
 * host with the router, service, interceptor, degrade and fragment centers. On destruction it
 * removes that host from the same five centers, in the same order, and then empties the class
 * cache. In both methods the parent's own hook runs before this class's work.
 */
package com.xiaojinzi.component.impl.application;

import android.app.Application;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.cache.ClassCache;
import com.xiaojinzi.component.impl.RouterCenter;
import com.xiaojinzi.component.impl.RouterDegradeCenter;
import com.xiaojinzi.component.impl.fragment.FragmentCenter;
import com.xiaojinzi.component.impl.interceptor.InterceptorCenter;
import com.xiaojinzi.component.impl.service.ServiceCenter;

/**
 * Lifecycle hooks for the "app" module. getHost() is the single key passed to every center.
 */
@ComponentGeneratedAnno
@Keep
public final class AppModuleApplicationGeneratedDefault extends ModuleApplicationImpl {

    public AppModuleApplicationGeneratedDefault() {
    }

    @Override
    public void initList() {
        // Adds nothing of its own; any list setup comes from the parent.
        super.initList();
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        // All five centers register the same host after super.onCreate, so onDestroy can
        // unregister each one by that key.
        RouterCenter.getInstance().register(getHost());
        ServiceCenter.getInstance().register(getHost());
        InterceptorCenter.getInstance().register(getHost());
        RouterDegradeCenter.getInstance().register(getHost());
        FragmentCenter.getInstance().register(getHost());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RouterCenter.getInstance().unregister(getHost());
        ServiceCenter.getInstance().unregister(getHost());
        InterceptorCenter.getInstance().unregister(getHost());
        RouterDegradeCenter.getInstance().unregister(getHost());
        FragmentCenter.getInstance().unregister(getHost());
        // ClassCache.clear() takes no host and runs only after all five unregister calls.
        ClassCache.clear();
    }

    @Override
    public String getHost() {
        // Every register and unregister call asks for this again, so it must return the same value
        // each time or removal would miss what was registered.
        return "app";
    }

}

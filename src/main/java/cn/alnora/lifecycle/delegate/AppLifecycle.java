/*
 * Lifecycle entry points an Application forwards to, plus the registry as both its interface and
 * the concrete LifecycleRegistryImpl, and a priority for ordering.
 */
package cn.alnora.lifecycle.delegate;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.registry.LifecycleRegistry;
import cn.alnora.lifecycle.registry.impl.LifecycleRegistryImpl;

/**
 * What the Application hands its own lifecycle to.
 */
public interface AppLifecycle {
    void attachBaseContext(Context base);

    void onCreate(Application application);

    void onTerminate(Application application);

    LifecycleRegistry getRegistry();

    LifecycleRegistryImpl getRegistryImpl();

    int priority();
}

/*
 * Drives application-wide startup and shutdown for pluggable modules. The constructor loads
 * LifecycleModule instances, collects their app delegates and activity callbacks, and sorts the
 * delegates by descending priority. attachBaseContext and onCreate then forward to the delegates
 * in that order. onCreate must run before getRegistry or getRegistryImpl, since it creates the
 * registry, stores the module list in it and registers the activity callbacks. onTerminate
 * unregisters those callbacks, forwards termination and drops every reference.
 */
package cn.alnora.lifecycle;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.ActivityLifecycleDelegate;
import cn.alnora.lifecycle.delegate.AppDelegate;
import cn.alnora.lifecycle.delegate.AppLifecycle;
import cn.alnora.lifecycle.util.ModuleLoader;
import cn.alnora.lifecycle.util.Preconditions;
import cn.alnora.lifecycle.registry.LifecycleRegistry;
import cn.alnora.lifecycle.registry.impl.LifecycleRegistryImpl;
import cn.alnora.lifecycle.rxlifecycle.RxLifecycleCallbacks;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLifecycleManager implements AppLifecycle, AppDelegate {
    private Application application;
    private LifecycleRegistryImpl registryImpl;
    private LifecycleRegistry registry;
    /**
     * Taken from the registry in onCreate, registered with the application there, and unregistered
     * in onTerminate.
     */
    protected ActivityLifecycleDelegate activityLifecycleDelegate;

    /**
     * Filled by the modules in the constructor, then read by attachBaseContext, onCreate and
     * onTerminate; set to null at termination.
     */
    private List<AppDelegate> appDelegates = new ArrayList<>();
    private List<Application.ActivityLifecycleCallbacks> activityCallbacks = new ArrayList<>();

    /**
     * Held only until onCreate places it in the registry store, after which the field is cleared.
     */
    private List<LifecycleModule> modules;

    private static final String TAG = "c";

    public AppLifecycleManager(Context context) {
        ModuleLoader moduleLoader = new ModuleLoader(context);
        this.modules = moduleLoader.loadModules();
        for (LifecycleModule module : modules) {
            module.collectDelegates(context, appDelegates);
            module.collectActivityCallbacks(context, activityCallbacks);
        }

        // higher priority delegates run first
        Collections.sort(appDelegates, new Comparator<AppDelegate>() {
            @Override
            public int compare(AppDelegate o1, AppDelegate o2) {
                // Subtraction yields descending order. With priorities 10 and 5, compare(10, 5)
                // returns 5 - 10 = -5, so the delegate with priority 10 runs first.
                return o2.priority() - o1.priority();
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        for (AppDelegate appDelegate : appDelegates) {
            appDelegate.attachBaseContext(base);
        }
    }

    @Override
    public LifecycleRegistryImpl getRegistryImpl() {
        Preconditions.checkNotNull(registryImpl, "%s cannot be null,first call %s#onCreate(Application) in %s#onCreate()",
                LifecycleRegistryImpl.class.getName(), AppLifecycleManager.class.getName(), application.getClass().getName()
        );
        return registryImpl;
    }

    @Override
    public void onCreate(Application application) {
        this.application = application;
        // The registry is built only on the first call, so a repeated onCreate reuses the same
        // store and activity delegate.
        if (registryImpl == null) {
            registryImpl = new LifecycleRegistryImpl(this.application);
            registry = registryImpl;
        }

        this.activityLifecycleDelegate = registryImpl.getActivityDelegate();
        // The loaded modules are published under the LifecycleModule class name, so other code can
        // read them from the shared store.
        registry.getStore().put(LifecycleModule.class.getName(), modules);
        // Registration order puts RxLifecycleCallbacks first, then the registry's activity
        // delegate, then the module-supplied callbacks.
        this.application.registerActivityLifecycleCallbacks(new RxLifecycleCallbacks());
        this.application.registerActivityLifecycleCallbacks(activityLifecycleDelegate);
        // The store now holds the list, so the field is no longer needed.
        modules = null;

        for (Application.ActivityLifecycleCallbacks activityCallback : activityCallbacks) {
            this.application.registerActivityLifecycleCallbacks(activityCallback);
        }

        for (AppDelegate delegate : appDelegates) {
            // Each delegate's onCreate is timed in wall-clock milliseconds and logged under tag c.
            // A slow delegate delays every delegate after it.
            long originTimeStamp = System.currentTimeMillis();
            delegate.onCreate(this.application);
            long endTimeStamp = System.currentTimeMillis();
            long timeCost = endTimeStamp - originTimeStamp;
            Timber.tag(TAG).d("onCreate end %s time cost: %d", delegate.getClass().getSimpleName(), timeCost);
        }
    }

    @Override
    public void onTerminate(Application application) {
        // The null and size checks let a second onTerminate call pass without effect, because the
        // fields are set to null at the end of the first.
        if (activityLifecycleDelegate != null) {
            this.application.unregisterActivityLifecycleCallbacks(activityLifecycleDelegate);
        }

        if (activityCallbacks != null && activityCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks activityCallback : activityCallbacks) {
                this.application.unregisterActivityLifecycleCallbacks(activityCallback);
            }
        }

        if (appDelegates != null && appDelegates.size() > 0) {
            for (AppDelegate appDelegate : appDelegates) {
                appDelegate.onTerminate(this.application);
            }
        }
        // Drops every reference so the manager no longer holds the Application, the registry or
        // the delegates after shutdown.
        registry = null;
        activityLifecycleDelegate = null;
        activityCallbacks = null;
        appDelegates = null;
        this.application = null;
        registryImpl = null;
    }

    @Override
    public LifecycleRegistry getRegistry() {
        Preconditions.checkNotNull(registry, "%s cannot be null,first call %s#onCreate(Application) in %s#onCreate()",
                LifecycleRegistry.class.getName(), AppLifecycleManager.class.getName(), application.getClass().getName()
        );
        return registry;
    }

    @Override
    public int priority() {
        return 0;
    }
}

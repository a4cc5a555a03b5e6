/*
 * Per-module Application hooks; an implementer must supply only onCreate and priority, and every
 * other callback defaults to doing nothing.
 */
package cn.alnora.lifecycle.delegate;

import android.app.Application;
import android.content.Context;

/**
 * One module's share of the Application lifecycle. AppLifecycleManager calls attachBaseContext,
 * onCreate and onTerminate on every delegate, higher priority first.
 */
public interface AppDelegate {
    /**
     * Runs before onCreate and receives only the base context, not the Application.
     */
    default void attachBaseContext(Context base) {
    }

    void onCreate(Application application);

    default void onTerminate(Application application) {
    }

    int priority();

    /**
     * Hooks that some modules declare as well; the manager does not call them.
     */
    default void preInit(Application application) {
    }

    default void attachApplication(Application application) {
    }

    default void attachContext(Context context) {
    }

    default void onLaunch(Application application) {
    }
}

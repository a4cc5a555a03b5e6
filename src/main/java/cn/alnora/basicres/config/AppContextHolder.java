/*
 * Application subclass that publishes itself, a main-thread Handler and the main thread id through
 * static getters. It also forwards attach, create and terminate to an AppLifecycleManager. The
 * manager is created in attachBaseContext, which the framework calls before onCreate, so onCreate
 * and onTerminate can rely on it.
 */
package cn.alnora.basicres.config;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import cn.alnora.lifecycle.AppLifecycleManager;
import cn.alnora.lifecycle.delegate.AppLifecycle;

/**
 * The Application base: holds the application for static access and hands its lifecycle to the
 * AppLifecycleManager, which runs the modules' delegates.
 */
public class AppContextHolder extends Application {
    private static Application application;
    private static Handler mainHandler;
    private static long mainThreadId;

    private AppLifecycle appLifecycle;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, before onCreate, so the application is reachable from code that runs earlier
        // during startup, such as content providers.
        application = this;
        appLifecycle = new AppLifecycleManager(base);
        appLifecycle.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Until onCreate runs, getMainHandler returns null and getMainThreadId returns 0.
        mainHandler = new Handler(Looper.getMainLooper());
        // onCreate runs on the main thread, so this is the main thread's id.
        mainThreadId = Process.myTid();
        appLifecycle.onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        appLifecycle.onTerminate(this);
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }
}

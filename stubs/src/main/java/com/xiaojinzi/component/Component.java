/*
 * Stand-in for the component router (com.xiaojinzi.component, served by no registry here), written
 * from the app's calls: the entry point. It keeps the configuration that the router reads and
 * starts following the activities of the configured Application, so that a navigation without a
 * context can use the current activity.
 */
package com.xiaojinzi.component;

import com.xiaojinzi.component.impl.Router;
import com.xiaojinzi.component.support.ActivityStack;

public class Component {
    private static volatile boolean debug;
    private static volatile Config config;

    public static void init(boolean isDebug, Config componentConfig) {
        debug = isDebug;
        config = componentConfig;
        if (componentConfig != null) {
            ActivityStack.install(componentConfig.getApplication());
        }
        // A new start forgets the times of earlier navigations (see Router's repeat check).
        Router.clearRepeatCheck();
    }

    public static Config getConfig() {
        return config;
    }

    public static boolean isDebug() {
        return debug;
    }
}

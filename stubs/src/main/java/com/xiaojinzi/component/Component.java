/*
 * Stand-in for the component router's entry point (the library is served by no registry here):
 * written from the app's calls, it keeps the configuration that the router reads.
 */
package com.xiaojinzi.component;

public class Component {
    private static boolean debug;
    private static Config config;

    public static void init(boolean isDebug, Config componentConfig) {
        debug = isDebug;
        config = componentConfig;
    }

    public static Config getConfig() {
        return config;
    }
}

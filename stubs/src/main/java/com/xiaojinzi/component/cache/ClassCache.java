/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the cache of the generated classes that the centers look up by name. clear() (called by each
 * generated module application's onDestroy) drops it; classes are looked up again on next use.
 */
package com.xiaojinzi.component.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassCache {
    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();

    private ClassCache() {
    }

    /**
     * The class of that name, from the cache or loaded (and cached).
     */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        Class<?> cls = CLASSES.get(className);
        if (cls == null) {
            cls = Class.forName(className);
            CLASSES.put(className, cls);
        }
        return cls;
    }

    public static void clear() {
        CLASSES.clear();
    }
}

/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the route table. register(host) loads com.xiaojinzi.component.impl.<Host>RouterGenerated (the
 * host with its first letter upper-cased) and takes its "host/path" routes; unregister(host) drops
 * them. A host without such a class (or whose table cannot be loaded) has no routes; that is logged.
 */
package com.xiaojinzi.component.impl;

import android.util.Log;

import com.xiaojinzi.component.bean.RouterBean;
import com.xiaojinzi.component.cache.ClassCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouterCenter {
    static final String TAG = "Component";
    private static final RouterCenter INSTANCE = new RouterCenter();

    private final Map<String, Map<String, RouterBean>> hostRoutes = new LinkedHashMap<>();

    private RouterCenter() {
    }

    public static RouterCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String host) {
        if (host == null || host.isEmpty() || hostRoutes.containsKey(host)) {
            return;
        }
        String name = RouterCenter.class.getPackage().getName() + "."
                + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "RouterGenerated";
        try {
            ModuleRouterImpl router = (ModuleRouterImpl) ClassCache.forName(name).getDeclaredConstructor().newInstance();
            hostRoutes.put(host, router.getRouterMap());
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "host \"" + host + "\" has no route table (" + name + ")");
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            Log.e(TAG, "cannot load the route table of host \"" + host + "\" (" + name + "): " + e);
        }
    }

    public synchronized void unregister(String host) {
        hostRoutes.remove(host);
    }

    public synchronized boolean isRegistered(String host) {
        return hostRoutes.containsKey(host);
    }

    /**
     * The route "host/path", or null when no registered host has it.
     */
    public synchronized RouterBean getRouterBean(String host, String path) {
        Map<String, RouterBean> routes = hostRoutes.get(host);
        return routes == null ? null : routes.get(host + "/" + path);
    }

    /**
     * The keys "host/path" of all registered routes.
     */
    public synchronized List<String> getRouteKeys() {
        List<String> keys = new ArrayList<>();
        for (Map<String, RouterBean> routes : hostRoutes.values()) {
            keys.addAll(routes.keySet());
        }
        return Collections.unmodifiableList(keys);
    }
}

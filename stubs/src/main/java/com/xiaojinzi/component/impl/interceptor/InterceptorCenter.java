/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the interceptor center. This app generates no interceptor tables, so register/unregister only
 * record the host.
 */
package com.xiaojinzi.component.impl.interceptor;

import java.util.LinkedHashSet;
import java.util.Set;

public class InterceptorCenter {
    private static final InterceptorCenter INSTANCE = new InterceptorCenter();

    private final Set<String> hosts = new LinkedHashSet<>();

    private InterceptorCenter() {
    }

    public static InterceptorCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String host) {
        hosts.add(host);
    }

    public synchronized void unregister(String host) {
        hosts.remove(host);
    }

    public synchronized boolean isRegistered(String host) {
        return hosts.contains(host);
    }
}

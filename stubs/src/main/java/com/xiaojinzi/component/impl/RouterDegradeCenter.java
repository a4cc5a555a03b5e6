/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the route-degrade center. This app generates no degrade tables, so register/unregister only
 * record the host.
 */
package com.xiaojinzi.component.impl;

import java.util.LinkedHashSet;
import java.util.Set;

public class RouterDegradeCenter {
    private static final RouterDegradeCenter INSTANCE = new RouterDegradeCenter();

    private final Set<String> hosts = new LinkedHashSet<>();

    private RouterDegradeCenter() {
    }

    public static RouterDegradeCenter getInstance() {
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

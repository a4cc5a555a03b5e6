/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the fragment center. This app generates no fragment tables (its fragments are reached through
 * services), so register/unregister only record the host.
 */
package com.xiaojinzi.component.impl.fragment;

import java.util.LinkedHashSet;
import java.util.Set;

public class FragmentCenter {
    private static final FragmentCenter INSTANCE = new FragmentCenter();

    private final Set<String> hosts = new LinkedHashSet<>();

    private FragmentCenter() {
    }

    public static FragmentCenter getInstance() {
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

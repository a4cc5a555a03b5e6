/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the service registry. register(host) loads com.xiaojinzi.component.impl.service.<Host>ServiceGenerated
 * (the host with its first letter upper-cased), a ModuleServiceImpl; unregister(host) drops it with
 * its singleTon instances. A host without such a class provides no services.
 */
package com.xiaojinzi.component.impl.service;

import android.util.Log;

import com.xiaojinzi.component.cache.ClassCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceCenter {
    private static final String TAG = "Component";
    private static final ServiceCenter INSTANCE = new ServiceCenter();

    private final Map<String, ModuleServiceImpl> hostServices = new LinkedHashMap<>();

    private ServiceCenter() {
    }

    public static ServiceCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String host) {
        if (host == null || host.isEmpty() || hostServices.containsKey(host)) {
            return;
        }
        String name = ServiceCenter.class.getPackage().getName() + "."
                + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "ServiceGenerated";
        try {
            ModuleServiceImpl services = (ModuleServiceImpl) ClassCache.forName(name).getDeclaredConstructor().newInstance();
            services.getServiceTypes();
            hostServices.put(host, services);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "host \"" + host + "\" has no service table (" + name + ")");
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            Log.e(TAG, "cannot load the service table of host \"" + host + "\" (" + name + "): " + e);
        }
    }

    public synchronized void unregister(String host) {
        hostServices.remove(host);
    }

    public synchronized boolean isRegistered(String host) {
        return hostServices.containsKey(host);
    }

    /**
     * An implementation of that service type from the registered hosts (the last registered host
     * that has one), or null.
     */
    public <T> T get(Class<T> type) {
        List<ModuleServiceImpl> tables;
        synchronized (this) {
            tables = new ArrayList<>(hostServices.values());
        }
        for (int i = tables.size() - 1; i >= 0; i--) {
            ModuleServiceImpl table = tables.get(i);
            if (table.getServiceTypes().contains(type)) {
                return table.get(type);
            }
        }
        return null;
    }
}

/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the base of the per-host service tables com.xiaojinzi.component.impl.service.<Host>ServiceGenerated,
 * written beside the generated route tables from the app's @ServiceAnno classes. A subclass
 * overrides initMap() (calling super) to put, for each service interface, how to make its
 * implementation and whether it is a singleTon; and getHost().
 */
package com.xiaojinzi.component.impl.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ModuleServiceImpl {

    /**
     * Makes a new instance of a service implementation (a constructor reference in the tables).
     */
    @FunctionalInterface
    public interface Creator<T> {
        T create();
    }

    protected final Map<Class<?>, ServiceBean<?>> serviceBeanMap = new HashMap<>();
    private boolean initialized;

    public void initMap() {
    }

    public abstract String getHost();

    /**
     * Declares that creator makes the implementation of the service type: singleTon, one instance
     * made on first use and shared (until the host is unregistered); else a new instance per get.
     */
    protected final <T> void putService(Class<T> type, Creator<? extends T> creator, boolean singleTon) {
        serviceBeanMap.put(type, new ServiceBean<>(type, creator, singleTon));
    }

    /**
     * The service types of this host (initMap runs on first use).
     */
    public final synchronized Set<Class<?>> getServiceTypes() {
        init();
        return Collections.unmodifiableSet(serviceBeanMap.keySet());
    }

    /**
     * An implementation of that service type, or null when this host has none.
     */
    public final <T> T get(Class<T> type) {
        ServiceBean<?> bean;
        synchronized (this) {
            init();
            bean = serviceBeanMap.get(type);
        }
        return bean == null ? null : type.cast(bean.get());
    }

    private void init() {
        if (!initialized) {
            initMap();
            initialized = true;
        }
    }

    /**
     * One service of a table.
     */
    public static final class ServiceBean<T> {
        private final Class<T> type;
        private final Creator<? extends T> creator;
        private final boolean singleTon;
        private T instance;

        ServiceBean(Class<T> type, Creator<? extends T> creator, boolean singleTon) {
            this.type = type;
            this.creator = creator;
            this.singleTon = singleTon;
        }

        public Class<T> getType() {
            return type;
        }

        public boolean isSingleTon() {
            return singleTon;
        }

        synchronized T get() {
            if (!singleTon) {
                return creator.create();
            }
            if (instance == null) {
                instance = creator.create();
            }
            return instance;
        }
    }
}

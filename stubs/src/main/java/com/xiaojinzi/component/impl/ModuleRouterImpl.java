/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the base of the generated per-host route tables com.xiaojinzi.component.impl.<Host>RouterGenerated.
 * A subclass overrides initMap() (calling super) to fill routerBeanMap with keys "host/path", and
 * getHost().
 */
package com.xiaojinzi.component.impl;

import com.xiaojinzi.component.bean.RouterBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ModuleRouterImpl {
    protected final Map<String, RouterBean> routerBeanMap = new HashMap<>();
    private boolean initialized;

    public void initMap() {
    }

    public abstract String getHost();

    /**
     * The routes of this host, keyed "host/path" (initMap runs on first use).
     */
    public final synchronized Map<String, RouterBean> getRouterMap() {
        if (!initialized) {
            initMap();
            initialized = true;
        }
        return Collections.unmodifiableMap(routerBeanMap);
    }
}

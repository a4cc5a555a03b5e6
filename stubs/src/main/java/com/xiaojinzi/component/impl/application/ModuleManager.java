/*
 * Stand-in for the component router's module registry (see Component): each host's generated
 * ModuleApplicationGeneratedDefault is loaded by name and started, and registers the host with the
 * centers.
 */
package com.xiaojinzi.component.impl.application;

import com.xiaojinzi.component.Component;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();

    private final Map<String, ModuleApplicationImpl> modules = new LinkedHashMap<>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void registerArr(String... hosts) {
        for (String host : hosts) {
            register(host);
        }
    }

    /**
     * A host whose generated class is not in the build is left out.
     */
    private synchronized void register(String host) {
        if (modules.containsKey(host)) {
            return;
        }
        String name = ModuleApplicationImpl.class.getPackage().getName() + "."
                + Character.toUpperCase(host.charAt(0)) + host.substring(1) + "ModuleApplicationGeneratedDefault";
        try {
            ModuleApplicationImpl module = (ModuleApplicationImpl) Class.forName(name).getDeclaredConstructor().newInstance();
            modules.put(host, module);
            module.onCreate(Component.getConfig().getApplication());
        } catch (ClassNotFoundException e) {
            // the host's module is not part of this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start module " + host, e);
        }
    }
}

/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the module registry. registerArr loads each host's generated
 * com.xiaojinzi.component.impl.application.<Host>ModuleApplicationGeneratedDefault (the host with
 * its first letter upper-cased) and runs its onCreate, which registers the host with the five
 * centers. A host whose class is not in the build is left out.
 */
package com.xiaojinzi.component.impl.application;

import android.app.Application;

import com.xiaojinzi.component.Component;
import com.xiaojinzi.component.Config;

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
            Config config = Component.getConfig();
            Application application = config == null ? null : config.getApplication();
            module.onCreate(application);
        } catch (ClassNotFoundException e) {
            // the host's module is not part of this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start module " + host, e);
        }
    }
}

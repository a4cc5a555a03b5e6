/*
 * Reads this app's own manifest meta-data and turns each key whose value equals a marker string
 * into an instance of that class, built with its no-argument constructor and cast to the requested
 * type. Keys are visited in sorted order, so the list comes out by class name, e.g. a.B before
 * a.C. Any lookup or reflection failure aborts the whole load with a RuntimeException.
 */
package cn.alnora.lifecycle.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.alnora.lifecycle.LifecycleModule;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Finds the modules that the manifest declares as
 * {@code <meta-data android:name="module class" android:value="LifecycleModule"/>}, ordered by class
 * name (the meta-data bundle keeps no order).
 */
public class ModuleLoader {
    /**
     * Used only to reach the package manager and the package name.
     */
    private final Context context;

    public ModuleLoader(Context context) {
        this.context = context;
    }

    public List<LifecycleModule> loadModules() {
        return loadModules("LifecycleModule", LifecycleModule.class);
    }

    /**
     * The modules of another kind, declared with {@code android:value} set to the given value.
     */
    public <T> List<T> loadModules(String value, Class<T> type) {
        List<T> modules = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // An app with no meta-data at all yields an empty list, not an error.
            if (metaData == null) {
                return modules;
            }
            for (String key : new TreeSet<>(metaData.keySet())) {
                // The value is compared, not the key, so entries whose value is another string or
                // not a string are skipped.
                if (value.equals(metaData.get(key))) {
                    // type.cast throws ClassCastException when the class is not a T, and that is
                    // not caught here.
                    modules.add(type.cast(Class.forName(key).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new RuntimeException("Unable to load " + value + " modules", e);
        }
        return modules;
    }
}

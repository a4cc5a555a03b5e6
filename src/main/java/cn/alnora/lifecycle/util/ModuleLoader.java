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
    private static final String MODULE_VALUE = "LifecycleModule";

    private final Context context;

    public ModuleLoader(Context context) {
        this.context = context;
    }

    public List<LifecycleModule> loadModules() {
        List<LifecycleModule> modules = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return modules;
            }
            for (String key : new TreeSet<>(metaData.keySet())) {
                if (MODULE_VALUE.equals(metaData.get(key))) {
                    modules.add((LifecycleModule) Class.forName(key).getDeclaredConstructor().newInstance());
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new RuntimeException("Unable to load lifecycle modules", e);
        }
        return modules;
    }
}

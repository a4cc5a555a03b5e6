/*
 * Each module's applyOptions runs once, in descending priority order, on one shared
 * GlobalConfig.Builder and receives the application context.
 */
package cn.alnora.repository;

import android.content.Context;

import cn.alnora.repository.integration.config.GlobalConfig;

/**
 * A module's contribution to the network client, declared in the manifest as
 * {@code <meta-data android:name="module class" android:value="ConfigModule"/>}. Higher priority
 * applies first, so its interceptors run first.
 */
public interface ConfigModule {
    void applyOptions(Context context, GlobalConfig.Builder builder);

    int priority();
}

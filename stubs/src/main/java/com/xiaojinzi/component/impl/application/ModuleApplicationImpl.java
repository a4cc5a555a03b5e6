/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * the base of the generated per-host module applications <Host>ModuleApplicationGeneratedDefault
 * (see ModuleManager).
 */
package com.xiaojinzi.component.impl.application;

import android.app.Application;

public abstract class ModuleApplicationImpl {
    public void initList() {
    }

    public void onCreate(Application application) {
        initList();
    }

    public void onDestroy() {
    }

    public abstract String getHost();
}

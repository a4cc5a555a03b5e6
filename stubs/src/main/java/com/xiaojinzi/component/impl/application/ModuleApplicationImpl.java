/*
 * Stand-in for the component router's base of the generated per-module applications (see
 * Component).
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

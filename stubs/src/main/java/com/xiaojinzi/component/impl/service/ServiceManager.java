/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * ServiceManager.get(X.class) returns what the @ServiceAnno(value = X.class, ...) class of a
 * registered host provides (see ServiceCenter), honouring its singleTon flag; null when none.
 */
package com.xiaojinzi.component.impl.service;

import android.util.Log;

public class ServiceManager {
    private ServiceManager() {
    }

    public static <T> T get(Class<T> type) {
        T service = ServiceCenter.getInstance().get(type);
        if (service == null) {
            Log.w("Component", "no registered service for " + (type == null ? null : type.getName()));
        }
        return service;
    }
}

/* Stand-in for the 7moor customer-service SDK (served by no registry here): only what the app calls. */
package com.m7.imkfsdk.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a short toast on the main thread, with the application's context. */
public class ToastUtils {
    public static void showShort(final String text) {
        final Application application = currentApplication();
        if (application == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The running application, as the framework's ActivityThread knows it; null if none. */
    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}

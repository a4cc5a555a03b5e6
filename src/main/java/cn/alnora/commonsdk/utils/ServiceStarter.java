/*
 * Calls startService and, when the system refuses with IllegalStateException or SecurityException,
 * logs the intent's component and the message instead of throwing. The service then does not run,
 * and the caller is not told.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.content.Intent;

import cn.alnora.basicres.utils.LogUtils;

/**
 * Starts a background service without letting the system's refusal (from Android 8 on, an app
 * that is not in the foreground may not start one) crash the caller.
 */
public final class ServiceStarter {
    private static final String TAG = "ServiceStarter";

    private ServiceStarter() {
    }

    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            LogUtils.debugWithTag(TAG, " start service refused : " + intent.getComponent() + " " + e.getMessage());
        }
    }
}

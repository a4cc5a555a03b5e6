/* Stand-in for the JPush SDK (served by no registry here): only what the app calls. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives the results of tag / alias / mobile-number operations. No push service runs here, so no
 * result ever arrives; the callbacks do nothing unless overridden.
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Empty, unlike the SDK's, which routes its broadcasts to the callbacks below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}

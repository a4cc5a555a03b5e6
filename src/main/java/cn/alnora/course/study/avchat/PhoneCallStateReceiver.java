/*
 * Filters system broadcasts down to phone-state changes and forwards the state string from the
 * intent to the shared PhoneCallStateObserver instance.
 */
package cn.alnora.course.study.avchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands each call-state change the system broadcasts to PhoneCallStateObserver.
 */
public class PhoneCallStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the EXTRA_STATE string is passed on without a null check, so
        // the observer must cope with a missing extra.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            PhoneCallStateObserver.getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    }
}

/*
 * Reads the JPush registration ID for the given context and writes a verbose log line when it is
 * empty; nothing is returned or stored.
 */
package cn.alnora.commonsdk.net;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.alnora.basicres.utils.LogUtils;

/**
 * 极光推送获取registration id 的helper
 */

public class PushRegistrationHelper {
    public static final String TAG = "m";

    public static void checkRegistrationId(Context context) {
        String id = JPushInterface.getRegistrationID(context);
        if (TextUtils.isEmpty(id)) {
            LogUtils.verboseWithTag(TAG, " RegistrationID is empty ");
        }
    }
}

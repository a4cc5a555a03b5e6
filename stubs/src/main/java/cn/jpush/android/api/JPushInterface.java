/* Stand-in for the JPush SDK (served by no registry here): only what the app calls. */
package cn.jpush.android.api;

import android.content.Context;

/** No push service runs here: the registration id is a fixed local string. */
public class JPushInterface {
    private static final String REGISTRATION_ID = "stub-registration-id";

    public static String getRegistrationID(Context context) {
        return REGISTRATION_ID;
    }
}

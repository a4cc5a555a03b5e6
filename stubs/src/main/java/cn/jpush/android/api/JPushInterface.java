/* Stand-in for the JPush SDK (served by no registry here): only what the app calls. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * No push service runs here: the registration id is a fixed local string, and tag / alias
 * operations are taken but never answered (JPushMessageReceiver hears no result).
 */
public class JPushInterface {
    private static final String REGISTRATION_ID = "stub-registration-id";

    /**
     * Does nothing, where the SDK would start its service and register this device.
     */
    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return REGISTRATION_ID;
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
    }
}

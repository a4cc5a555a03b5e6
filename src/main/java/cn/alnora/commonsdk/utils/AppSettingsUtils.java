/*
 * One static helper that builds an intent for the app-details settings screen of the caller's own
 * package and starts it from the given activity.
 */
package cn.alnora.commonsdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens the system's settings page of this app, where the user can grant permissions.
 */
public final class AppSettingsUtils {
    private AppSettingsUtils() {
    }

    /**
     * Does nothing without an activity (a fragment that is no longer attached).
     */
    public static void openAppSettings(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // The Uri has the form package:<packageName> with no fragment, which tells the settings
        // screen which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

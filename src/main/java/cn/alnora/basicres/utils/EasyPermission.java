/*
 * Builder for one permission request. with() fixes the Activity or Fragment, the setters fill in
 * the code, the permissions and an optional rationale, and request() then reports success at once,
 * shows the rationale dialog, or asks the system. The system's answer does not come back here: the
 * screen must pass its own onRequestPermissionsResult arguments to the static method of that name,
 * which splits them into granted or denied for the callback.
 */
package cn.alnora.basicres.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for activities and fragments that implement PermissionCallback. The
 * result goes back to the callback: onPermissionsGranted when every permission is held, else
 * onPermissionsDenied with the refused ones.
 */
public class EasyPermission {
    public interface PermissionListener {
        void onPermissionsGranted(int requestCode, String... perms);

        void onPermissionsDenied(int requestCode, String... perms);
    }

    /**
     * Implemented by the screens that request permissions themselves.
     */
    public interface PermissionCallback extends PermissionListener {
    }

    private final Object target;
    private int requestCode;
    /**
     * Stays empty until permissions() is called; with an empty array, hasPermissions returns true
     * and request reports success straight away.
     */
    private String[] permissions = new String[0];
    /**
     * When null, request goes straight to the system prompt without an explanation dialog.
     */
    private String rationale;

    private EasyPermission(Object target) {
        this.target = target;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public static EasyPermission with(Fragment fragment) {
        return new EasyPermission(fragment);
    }

    public EasyPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public void request() {
        // A fragment must be attached here, because requireActivity throws otherwise. The target
        // must also implement PermissionCallback, or the casts below throw ClassCastException.
        Activity activity = target instanceof Fragment ? ((Fragment) target).requireActivity() : (Activity) target;
        if (hasPermissions(activity, permissions)) {
            ((PermissionCallback) target).onPermissionsGranted(requestCode, permissions);
        } else if (rationale != null) {
            // OK goes on to the system prompt; Cancel reports every requested permission as denied
            // without asking the system.
            new AlertDialog.Builder(activity).setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> askSystem())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                            ((PermissionCallback) target).onPermissionsDenied(requestCode, permissions))
                    .show();
        } else {
            askSystem();
        }
    }

    private void askSystem() {
        // A fragment asks through its own requestPermissions, so the result is delivered to that
        // fragment's callback rather than the activity's.
        if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) target, permissions, requestCode);
        }
    }

    /**
     * Stops at the first permission not granted. With no permissions the loop never runs, and the
     * result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A result array shorter than the permission array counts the missing entries as
            // denied; for example, two permissions with one GRANTED result leaves the second in
            // the denied list.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Granted requires at least one permission, so empty arrays reach onPermissionsDenied with
        // an empty list.
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onPermissionsGranted(requestCode, permissions);
        } else {
            callback.onPermissionsDenied(requestCode, denied.toArray(new String[0]));
        }
    }

    /**
     * Tells the user what was refused and offers the app's settings page.
     */
    public static void showPermissionDeniedDialog(Activity activity, int titleRes, int messageRes, String... perms) {
        // OK opens this app's details page in the system settings through a package URI; Cancel
        // just closes the dialog.
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void handleDeniedPermissions(Fragment fragment, int titleRes, int messageRes, String... perms) {
        // The fragment must be attached, since requireActivity throws otherwise.
        showPermissionDeniedDialog(fragment.requireActivity(), titleRes, messageRes, perms);
    }
}

/*
 * Plays the system's permission prompt for the activities in an ActivityStack, with one pending
 * request at a time. watch compares each activity's last permission request with the one it saw
 * before, by identity, so each request is handled once. It then either answers at once or, for the
 * top activity, pauses it and leaves the prompt showing. answer grants the permissions when
 * allowed, reads back each one's state, clears the pending request and delivers the result through
 * the activity's permission-result path before resuming it.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's permission prompt. For a new request the system answers at once what needs no
 * prompt (permissions granted before are granted, ones the manifest doesn't list are denied);
 * else the prompt covers the activity, which pauses until the user allows or denies. The answer
 * comes back as the permission controller's result (Activity.dispatchRequestPermissionsResult).
 */
final class PermissionPrompt {
    private final Application app;
    private final ActivityStack stack;
    /**
     * The last request object seen per activity; because comparison is by reference, a new request
     * counts as new even when it asks for the same permissions.
     */
    private final Map<Activity, ShadowActivity.PermissionsRequest> seen = new HashMap<>();
    /**
     * asking and request are set together by watch and cleared together by answer; showing reports
     * a prompt exactly while request is set.
     */
    private Activity asking;
    private ShadowActivity.PermissionsRequest request;
    /**
     * Set only when watch paused the activity, so answer resumes only an activity this class
     * paused.
     */
    private boolean paused;

    PermissionPrompt(Application app, ActivityStack stack) {
        this.app = app;
        this.stack = stack;
    }

    /** The prompt as the screen shows it, or null when none shows. */
    String showing() {
        return request == null ? null : "permission prompt: allow " + String.join(", ", request.requestedPermissions) + "? (allow / deny)";
    }

    /** Looks for a new request of the app's activities. */
    void watch() throws PackageManager.NameNotFoundException {
        for (Activity activity : stack.activities()) {
            ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            // Map.put returns the previous value, so this holds only for a request object not seen
            // before for that activity.
            if (r != null && seen.put(activity, r) != r) {
                asking = activity;
                request = r;
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> declared = info.requestedPermissions == null ? List.of() : Arrays.asList(info.requestedPermissions);
                boolean prompt = false;
                for (String permission : r.requestedPermissions) {
                    // A prompt is needed when any requested permission is both declared in the
                    // manifest and not yet granted; a request for only granted or undeclared
                    // permissions needs none.
                    prompt |= declared.contains(permission) && app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
                }
                if (!prompt) {
                    // Answered as denied without granting anything, so the results show the state
                    // from before: granted ones stay granted, undeclared ones come back denied.
                    answer(false);
                } else if (activity == stack.top()) {
                    stack.controllerOf(activity).pause();
                    paused = true;
                }
            }
        }
    }

    /** The user's answer (or the system's, for what needs no prompt); the activity then resumes. */
    void answer(boolean allow) {
        if (request == null) {
            throw new NoSuchElementException("no permission prompt on the screen");
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(permissions[i]);
            }
            results[i] = app.checkSelfPermission(permissions[i]);
        }
        Activity activity = asking;
        int code = request.requestCode;
        // Cleared before dispatch, so a new request made inside the result callback is picked up
        // by the next watch instead of being wiped here.
        asking = null;
        request = null;
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, answer);
        ActivityController<? extends Activity> controller = stack.controllerOf(activity);
        // Resumes only when this class paused the activity, the stack still knows it and it is
        // still on top.
        if (paused && controller != null && activity == stack.top()) {
            controller.resume();
        }
        paused = false;
    }
}

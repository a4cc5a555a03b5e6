/*
 * Opens the Interact tab as the student liming and taps its start button with the microphone in
 * different states. With RECORD_AUDIO granted, the tab starts EmbeddedWebViewActivity on a
 * pair-work path carrying a 32-hex-digit token. When the permission is refused, or granted while
 * the record-audio app op is ignored, no activity starts and a settings dialog appears instead.
 * The After method restores a denied permission and an allowed app op.
 */
package cn.alnora.interact.mvvm.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Pair-work speaking from the Interact tab (students); the voice SDK is a stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InteractFragmentTest {
    /**
     * Passed to the shadow AppOpsManager's setMode both by the test and by the cleanup, so the two
     * act on the same operation.
     */
    private static final int OP_RECORD_AUDIO = 27;

    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void signOut() {
        // The first test grants the permission and the second switches the operation off; both are
        // reset here.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(OP_RECORD_AUDIO, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ViewUtils.clearLoginInfo();
    }

    private static Activity openInteract() {
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(3).performClick();
        // Waits for the tab to load its remaining session count from the server.
        Screens.idle(1500);
        return main;
    }

    @Test
    public void withTheMicrophoneAllowedTheStudentStartsAPairWorkSession() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = openInteract();
        // texts joins the visible texts with newlines, so the count 3 sits between its label and
        // the button text.
        assertTrue(Screens.texts(main), Screens.texts(main).contains("本周剩余互动次数\n3\n开始互动"));

        Screens.tap(main, "btn_interact");
        Intent talk = Screens.nextIntent();
        assertEquals(EmbeddedWebViewActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(4, talk.getIntExtra("extra_data_1", 0));
        String path = talk.getStringExtra("extra_data_2");
        // The account id is tied to user 10001 and the token must be exactly 32 lowercase hex
        // digits.
        assertTrue(path, path.matches("/utalk/#/utalk_mobile/pairwork/talk\\?yunXinAccId=utalk_10001&yunXinAccToken=[0-9a-f]{32}"));
        assertTrue(talk.getBooleanExtra("extra_data_3", false));
    }

    @Test
    public void aRefusedMicrophoneStartsNothingAndPointsToTheSettings() {
        Activity main = openInteract();
        Screens.tap(main, "btn_interact");
        // The first tap asks for exactly one permission, RECORD_AUDIO.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
        // the user refuses for good
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.idle(300);
        assertNoSessionButTheSettingsDialog();

        // granted, but the system's record-audio operation is switched off
        Screens.dialog().dismiss();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(OP_RECORD_AUDIO, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The tap asks again, and the grant answer is given, yet the ignored operation must still
        // block the session.
        Screens.tap(main, "btn_interact");
        ask = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.idle(300);
        assertNoSessionButTheSettingsDialog();
    }

    private static void assertNoSessionButTheSettingsDialog() {
        // Drains every started intent; each must have no explicit component, so no activity of the
        // app, and no session, was started.
        for (Intent started = Screens.nextIntent(); started != null; started = Screens.nextIntent()) {
            assertNull(started.getComponent());
        }
        Dialog dialog = Screens.dialog();
        assertNotNull(dialog);
        String shown = Screens.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("权限申请失败") && shown.contains("去设置"));
    }
}

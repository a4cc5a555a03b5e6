/*
 * Signs in through the home screen and checks the remote config it loads. A restricted account
 * gets a tip dialog, loses its session at once and is sent to the login screen. An allowed one
 * gets status 0 and a server time that follows the store's clock, even when that clock runs two
 * hours ahead of the phone. The store's clock is shared, so it is reset after each test.
 */
package cn.alnora.commonsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.login.mvvm.view.activity.LoginActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The remote app config the home loads, and the server's time kept beside it. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
        // Later tests would otherwise run against the shifted server clock.
        StubBackend.store().setClock(Clock.systemDefaultZone());
    }

    /**
     * The showing dialog with this text. The tip ends the session at once, so the home's requests
     * still to come are refused and their re-login dialog may show above it.
     */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching the text plus a newline matches a whole line only, not a longer line that
            // merely contains it.
            if (dialog.isShowing() && Screens.texts(dialog.getWindow().getDecorView()).contains(text + "\n")) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    @Test
    public void aBlockedStudentIsToldWhyAndSentToLogIn() {
        Activity main = Screens.home("zhaolei");
        Dialog tip = shown("你的账号因违规已被限制使用，请联系学校管理员。");
        // The session ends as soon as the tip shows, before the user confirms.
        assertFalse(UserSession.isLoggedIn());

        Screens.view(tip.getWindow().getDecorView(), "bt_confirm").performClick();
        Screens.idle(300);
        Intent next = Screens.nextIntent();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is opened with skip_mode set to 1; the -1 default would show that the
        // extra was missing.
        assertEquals(1, next.getIntExtra("skip_mode", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theConfigIsEachUsersOwnAndTheClockIsTheServers() {
        // the server's clock is two hours ahead of the phone's
        StubBackend.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(2)));
        // Signing in fetches the config, which carries the server time.
        Screens.home("liming");
        assertEquals(0, AppConfigManager.getInstance().getConfig().user.status);
        assertNull(Screens.dialog());
        // The drift stays within a minute only if the server's time is used; the phone's time
        // would be two hours off.
        long drift = AppConfigManager.getInstance().getServerTime() - StubBackend.store().now();
        assertTrue("off by " + drift, Math.abs(drift) < 60_000);

        ViewUtils.clearLoginInfo();
        // The next user on the same phone gets their own config and its tip, not the config cached
        // for the user before.
        Screens.home("zhaolei");
        shown("你的账号因违规已被限制使用，请联系学校管理员。");
    }
}

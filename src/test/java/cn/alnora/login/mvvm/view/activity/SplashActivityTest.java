/*
 * Checks the launcher's first decision: the consent dialog, what declining or agreeing does to the
 * SDKs and router modules, and going straight on for a signed-in user. SDK and router start-up
 * last for the whole process, so the tests rely on name order. The declining test sorts first,
 * while nothing is started, and the signed-in test sorts last.
 */
package cn.alnora.login.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.alnora.aics.component.AICSComponent;
import cn.alnora.commonsdk.router.fragment.my.MyFragmentProvider;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;
import cn.alnora.utalk.MainActivity;

import com.xiaojinzi.component.impl.service.ServiceManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** The SDKs and the router keep their start for the whole process: the declining test runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashActivityTest {

    @Before
    public void signedOut() {
        // Every test but the last needs nobody signed in, so the launcher shows consent or log-in
        // rather than the main screen.
        ViewUtils.clearLoginInfo();
    }

    private static void tapInDialog(Dialog dialog, String idName) {
        Screens.view(dialog.getWindow().getDecorView(), idName).performClick();
    }

    @Test
    public void agreementDeclinedClosesTheAppWithoutStartingAnySdk() {
        Activity splash = Screens.start(SplashActivity.class);
        // Declining in the consent dialog is followed by a wait long enough for any delayed step
        // to run.
        tapInDialog(Screens.dialog(), "bt_cancel");
        Screens.idle(1500);

        assertTrue(splash.isFinishing());
        assertNull(Screens.nextIntent());
        // Declining leaves no SDK config and no router service, and the consent flag stays false.
        assertNull(AICSComponent.getConfig());
        assertNull(ServiceManager.get(MyFragmentProvider.class));
        assertFalse(PreferenceUtils.getBoolean("user_agreement"));
    }

    @Test
    public void agreementGivenStartsTheSdksAndTheModulesThenOpensLogIn() {
        // The stub server is needed here because agreeing goes on to the log-in screen, unlike
        // declining.
        StubBackend.server();
        Screens.start(SplashActivity.class);
        tapInDialog(Screens.dialog(), "bt_confirm");
        Screens.idle(1500);

        assertTrue(PreferenceUtils.getBoolean("user_agreement"));
        assertNotNull(AICSComponent.getConfig());
        assertNotNull(ServiceManager.get(MyFragmentProvider.class));
        Intent next = Screens.nextIntent();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesStraightToTheMainScreen() {
        // A signed-in user reaches the main screen with no consent dialog left showing.
        assertTrue(Screens.home("liming") instanceof MainActivity);
        assertNull(Screens.dialog());
    }
}

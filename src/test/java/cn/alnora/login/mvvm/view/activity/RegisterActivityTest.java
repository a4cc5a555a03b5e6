/*
 * Drives sign-up from the log-in screen's register link against the stub backend. A helper types a
 * fresh phone number, passes the slider dialog to have a code sent and reads the code from the
 * store. The form is then filled and submitted. The tests check the created user and the session
 * in the store, the countdown on the get-code text, and the refusals that leave no user behind: an
 * unticked agreement box and a wrong code.
 */
package cn.alnora.login.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.LoginEndpoints;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Robolectric starts each test's clock anew while ClickUtils keeps the last test's taps: the
     * clock runs on past them first, as a phone's would.
     */
    private static long clockAtEnd;

    @Before
    public void clockPastEarlierTaps() {
        // The clock moves 1000 ms past the last test's end, so taps made earlier do not fall
        // within the one-second repeat window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockAtEnd + 1000));
    }

    @After
    public void signOut() {
        clockAtEnd = SystemClock.elapsedRealtime();
        ViewUtils.clearLoginInfo();
    }

    /** From the program's start (consent given, nobody signed in) to the log-in screen's "register" link. */
    private static Activity registerScreen() {
        StubBackend.server();
        PreferenceUtils.putBoolean("user_agreement", true);
        Screens.start(SplashActivity.class);
        Screens.idle(1500);
        Activity login = Screens.next();
        // The register screen is taken from the link on the log-in screen, the same path a user
        // follows.
        Screens.tap(login, "tv_go_register");
        return Screens.next();
    }

    /** Asks for a code for the phone: the slider comes first, and sliding it to the end sends the code. */
    private static void requestCode(Activity register, String phone) {
        Screens.type(register, "cet_register_phone", phone);
        // The phone is typed before the right-hand text is tapped, and the code is sent to the
        // number in the field at that moment.
        Screens.view(Screens.view(register, "cet_register_code"), "tv_right").performClick();
        Screens.idle(1000);
        ((SeekBar) Screens.dialog().getWindow().getDecorView().findViewWithTag("geetest_slider")).setProgress(100);
        Screens.idle(1000);
    }

    private static void fillIn(Activity register, String code) {
        Screens.type(register, "cet_register_code", code);
        // The nickname and password are fixed, so only the code differs between attempts, and both
        // are checked against the stored user later.
        Screens.type(register, "cet_register_nike_name", "小新");
        Screens.type(register, "cet_register_password", "Newbie123");
    }

    @Test
    public void aNewAccountIsCreatedWithTheSentCodeAndLoggedInToChooseARole() {
        Activity register = registerScreen();
        assertTrue(register instanceof RegisterActivity);
        requestCode(register, "13900000021");
        String code = LoginEndpoints.lastCode(StubBackend.store(), "13900000021");
        assertNotNull(code);
        assertEquals("验证码已发送至手机", ShadowToast.getTextOfLatestToast());
        TextView getCode = (TextView) Screens.view(Screens.view(register, "cet_register_code"), "tv_right");
        // After sending, the get-code text turns into a countdown of seconds and is disabled.
        assertTrue(getCode.getText().toString().matches("\\d+秒后重新获取"));
        assertFalse(getCode.isEnabled());

        fillIn(register, code);
        ((CheckBox) Screens.view(register, "cb_agree_law")).setChecked(true);
        Screens.tap(register, "bt_register");
        Screens.idle(1500);

        Store.User created = StubBackend.store().userByLogin("13900000021");
        assertEquals("小新", created.nickname);
        assertEquals("Newbie123", created.password);
        // A fresh account has no school yet. It is logged in at once, since the session ticket
        // maps to the new user in the store, and it is sent on to choose a role.
        assertNull(created.schId);
        assertSame(created, StubBackend.store().userByTicket(UserSession.getServiceTicket()));
        assertTrue(Screens.next() instanceof ChooseRoleActivity);
    }

    @Test
    public void registeringNeedsTheAgreementTickedAndTheCodeTheServerSent() {
        Activity register = registerScreen();
        requestCode(register, "13900000022");
        String code = LoginEndpoints.lastCode(StubBackend.store(), "13900000022");

        fillIn(register, code);
        // With the box unticked, the tap is refused on screen with a toast asking the user to
        // accept the agreement and privacy policy.
        Screens.tap(register, "bt_register");
        Screens.idle(1200);
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        // The first digit is swapped (9 becomes 0, anything else becomes 9), so the code keeps its
        // length but cannot match.
        fillIn(register, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        ((CheckBox) Screens.view(register, "cb_agree_law")).setChecked(true);
        Screens.tap(register, "bt_register");
        Screens.idle(1200);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // Neither refusal created the user, signed anyone in or opened another screen.
        assertNull(StubBackend.store().userByLogin("13900000022"));
        assertFalse(UserSession.isLoggedIn());
        assertNull(Screens.nextIntent());
    }
}

/*
 * Drives the log-in screen against the stub backend. Each test reaches it from the splash screen
 * with consent stored, types an account and password, taps log-in and waits for the answer.
 * Success is read from the next activity, the saved session and the store's lookup of the session
 * ticket; failure is read from toasts and the absence of a next intent. The captcha test follows
 * one account through repeated failures: first an image captcha, whose answer the test reads from
 * the store, then the slider dialog.
 */
package cn.alnora.login.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonImageAuthCodeView;
import cn.alnora.stubserver.LoginEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;
import cn.alnora.utalk.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Robolectric starts each test's clock anew while ClickUtils keeps the last test's taps: the
     * clock runs on past them first, as a phone's would.
     */
    private static long clockAtEnd;

    @Before
    public void clockPastEarlierTaps() {
        // The clock moves 1000 ms past the last test's end. If the last test ended at 3000 ms,
        // this one is moved 4000 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockAtEnd + 1000));
    }

    @After
    public void signOut() {
        // the answers still on their way reach this test's screens, not the next test's
        Screens.idle(500);
        // This is recorded after that wait, so the next test's clock also clears any tap handled
        // during it.
        clockAtEnd = SystemClock.elapsedRealtime();
        ViewUtils.clearLoginInfo();
    }

    /** The program's start with consent given and nobody signed in: the launcher opens the log-in screen. */
    private static Activity loginScreen() {
        StubBackend.server();
        PreferenceUtils.putBoolean("user_agreement", true);
        Screens.start(SplashActivity.class);
        Screens.idle(1500);
        return Screens.next();
    }

    /**
     * Both fields are overwritten on each call, and the 1200 ms wait lets the server's answer
     * arrive before anything is checked.
     */
    private static void logIn(Activity login, String account, String password) {
        Screens.type(login, "cet_login_phone", account);
        Screens.type(login, "cet_login_password", password);
        Screens.tap(login, "bt_login");
        Screens.idle(1200);
    }

    @Test
    public void accountAndPasswordLogInSavesTheSessionAndOpensTheMainScreen() {
        Activity login = loginScreen();
        assertTrue(login instanceof LoginActivity);
        logIn(login, "liming", "Student123");

        assertTrue(Screens.next() instanceof MainActivity);
        assertTrue(UserSession.isLoggedIn());
        // The seeded account's id is checked, the stored ticket is matched back to the same user
        // in the store, and the user name is saved for the next visit.
        assertEquals("10001", UserSession.getUserInfo().id);
        assertEquals("liming", StubBackend.store().userByTicket(UserSession.getServiceTicket()).username);
        assertEquals("liming", PreferenceUtils.getStringOrEmpty("save_user_name"));
    }

    @Test
    public void aBlockedAccountGetsItsTipOnTheMainScreenAndIsSentBackToLogIn() {
        logIn(loginScreen(), "zhaolei", "Student456");
        Activity main = Screens.next();
        // The tip dialog shows on the main screen after this wait, and the session is already gone
        // while it is open. Confirming it opens log-in and finishes the main screen.
        Screens.idle(1000);

        Dialog tip = Screens.dialog();
        assertEquals("你的账号因违规已被限制使用，请联系学校管理员。", Screens.texts(tip.getWindow().getDecorView()).split("\n")[0]);
        assertFalse(UserSession.isLoggedIn());
        Screens.view(tip.getWindow().getDecorView(), "bt_confirm").performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedOnScreenAndAWrongPasswordGetsTheServersMessage() {
        Activity login = loginScreen();
        Screens.type(login, "cet_login_phone", "chenjing");
        // With the password empty the button is disabled, yet a forced tap still reaches the
        // screen's own check, which shows the ask-for-password toast.
        assertFalse(Screens.view(login, "bt_login").isEnabled());
        Screens.tap(login, "bt_login");
        Screens.idle(1200);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        logIn(login, "chenjing", "wrong-pass1");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused password opens nothing and leaves the log-in screen running.
        assertNull(Screens.nextIntent());
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    private static String captchaKey(Activity login) {
        // The captcha view holds the key of its current picture, and the stub store maps that key
        // to the digits it drew.
        return ((CommonImageAuthCodeView) Screens.view(login, "iac_auth_code")).getEncodeCaptha();
    }

    /** The digits the captcha on screen shows, as the user reads them off the picture. */
    private static String captchaShown(Activity login) {
        return LoginEndpoints.captchaAnswer(StubBackend.store(), captchaKey(login));
    }

    private static void logInWithCaptcha(Activity login, String password, String captcha) {
        Screens.type(login, "iac_auth_code", captcha);
        logIn(login, "wangfang", password);
    }

    @Test
    public void repeatedFailuresBringTheImageCaptchaThenTheSliderWhichTheServerChecks() {
        Activity login = loginScreen();
        View captchaView = Screens.view(login, "iac_auth_code");
        // Three wrong passwords in a row leave the image captcha hidden; the fourth brings it up
        // with a toast asking for it.
        for (int i = 0; i < 3; i++) {
            logIn(login, "wangfang", "wrong-pass1");
        }
        assertEquals(View.GONE, captchaView.getVisibility());

        logIn(login, "wangfang", "wrong-pass1");
        assertEquals("请输入图形验证码后重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, captchaView.getVisibility());
        String key = captchaKey(login);
        String shown = captchaShown(login);
        // The key is kept to prove that the picture changes after the next attempt, and the answer
        // is four characters long.
        assertEquals(4, shown.length());

        // a wrong code is refused by the server with the right password, and a new picture comes
        logInWithCaptcha(login, "Teacher123", (shown.charAt(0) == '9' ? "0" : "9") + shown.substring(1));
        // A refused captcha opens no screen and leaves no session.
        assertFalse(UserSession.isLoggedIn());
        assertNull(Screens.nextIntent());
        assertNotEquals(key, captchaKey(login));

        // two more wrong passwords, each with the right captcha, bring the slider
        logInWithCaptcha(login, "wrong-pass1", captchaShown(login));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        logInWithCaptcha(login, "wrong-pass1", captchaShown(login));
        // After the two wrong passwords with captcha, this attempt with the right password shows
        // the slider dialog instead of logging in.
        logInWithCaptcha(login, "Teacher123", captchaShown(login));
        Dialog slider = Screens.dialog();
        assertNotNull(slider);
        ((SeekBar) slider.getWindow().getDecorView().findViewWithTag("geetest_slider")).setProgress(100);
        Screens.idle(1200);

        assertTrue(Screens.next() instanceof MainActivity);
        assertEquals("wangfang", StubBackend.store().userByTicket(UserSession.getServiceTicket()).username);
    }
}

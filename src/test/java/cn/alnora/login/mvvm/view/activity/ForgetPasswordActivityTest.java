/*
 * Drives the forgotten-password screen end to end against the stub backend. Each test starts at
 * the splash screen with consent stored and reaches the log-in screen. It opens the reset screen
 * from the password field's right-hand text, passes the slider dialog to have a code sent, and
 * reads that code back from the stub's store. Results are checked on screen, through toasts,
 * finishing and the result handed back, and in the store's user records. The static clock value
 * links one test's @After to the next test's @Before, so each test's timing depends on the one
 * before it.
 */
package cn.alnora.login.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    /**
     * Robolectric starts each test's clock anew while ClickUtils keeps the last test's taps: the
     * clock runs on past them first, as a phone's would.
     */
    private static long clockAtEnd;

    @Before
    public void clockPastEarlierTaps() {
        // Idling the main looper moves the clock as well. If the last test ended at 4000 ms, this
        // one idles 5000 ms, so every earlier tap lies more than a second behind the new clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockAtEnd + 1000));
    }

    @After
    public void signOut() {
        // This is read before the session is cleared, so the next test knows how far this one's
        // clock ran; the next test then starts with nobody signed in, which loginScreen relies on.
        clockAtEnd = SystemClock.elapsedRealtime();
        ViewUtils.clearLoginInfo();
    }

    /** The program's start with consent given and nobody signed in: the launcher opens the log-in screen. */
    private static Activity loginScreen() {
        // The stub server is started before the splash screen talks to it, and the stored consent
        // flag keeps the agreement dialog from stopping the launcher.
        StubBackend.server();
        PreferenceUtils.putBoolean("user_agreement", true);
        Screens.start(SplashActivity.class);
        // The wait gives the splash screen time to move on before the next activity is taken.
        Screens.idle(1500);
        return Screens.next();
    }

    /**
     * Each custom field holds an EditText with id et_text and a right-hand TextView with id
     * tv_right, so both helpers look inside the named field for them.
     */
    private static String typed(Activity activity, String field) {
        return ((EditText) Screens.view(Screens.view(activity, field), "et_text")).getText().toString();
    }

    private static void tapRightText(Activity activity, String field) {
        Screens.view(Screens.view(activity, field), "tv_right").performClick();
    }

    /** Asks for a code for the account typed: the slider comes first, and sliding it to the end sends the code. */
    private static void requestCode(Activity forget) {
        tapRightText(forget, "cet_forget_code");
        Screens.idle(1000);
        ((SeekBar) Screens.dialog().getWindow().getDecorView().findViewWithTag("geetest_slider")).setProgress(100);
        Screens.idle(1000);
    }

    private static void logIn(Activity login, String password) {
        Screens.type(login, "cet_login_password", password);
        Screens.tap(login, "bt_login");
        Screens.idle(1200);
    }

    @Test
    public void aPhoneCodeResetsThePasswordAndTheAccountComesBackToLogIn() {
        Activity login = loginScreen();
        Screens.type(login, "cet_login_phone", "13800000003");
        tapRightText(login, "cet_login_password");
        // The reset screen is started by hand from the intent the log-in screen sent, and that
        // intent is kept to deliver the result back later. The phone typed on log-in is carried
        // over into the reset field.
        Intent opened = Screens.nextIntent();
        Activity forget = Screens.start(ForgetPasswordActivity.class, opened);
        assertEquals("13800000003", typed(forget, "cet_forget_phone_or_eamil"));

        requestCode(forget);
        assertEquals("验证码已发送至手机", ShadowToast.getTextOfLatestToast());
        // The stub store keeps the last code sent to each account, so the test types the code the
        // server really issued.
        Screens.type(forget, "cet_forget_code", LoginEndpoints.lastCode(StubBackend.store(), "13800000003"));
        Screens.type(forget, "cet_forget_password", "Fresh2024");
        Screens.tap(forget, "bt_confirm");
        Screens.idle(1200);

        // The reset reaches the store, where the account behind this phone now has the new
        // password, and the reset screen finishes itself.
        assertEquals("Fresh2024", StubBackend.store().userByLogin("chenjing").password);
        assertTrue(forget.isFinishing());
        ShadowActivity shadowForget = shadowOf(forget);
        // Emptying the phone field first proves that the number seen afterwards came from the
        // result passed in by receiveResult.
        Screens.type(login, "cet_login_phone", "");
        shadowOf(login).receiveResult(opened, shadowForget.getResultCode(), shadowForget.getResultIntent());
        assertEquals("13800000003", typed(login, "cet_login_phone"));

        // The old password is now refused with the server's message and no session, and only the
        // new one opens the main screen.
        logIn(login, "Student123");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        logIn(login, "Fresh2024");
        assertTrue(Screens.next() instanceof MainActivity);
    }

    @Test
    public void theEmailModeSendsAnEmailCodeAndRefusesAPhoneNumberOrAWrongCode() {
        Activity login = loginScreen();
        tapRightText(login, "cet_login_password");
        Activity forget = Screens.next();
        // The title bar's right text names the other mode. It reads email recovery in phone mode
        // and flips to phone recovery after the tap, so the screen is then in email mode.
        TextView modeSwitch = (TextView) Screens.view(forget, "base_tv_custom_title_right_one");
        assertEquals("邮箱找回", modeSwitch.getText().toString());
        Screens.tap(forget, "base_fl_custom_title_right_one");
        assertEquals("手机号找回", modeSwitch.getText().toString());

        // In email mode a phone number fails the on-screen format check, so the toast asks for a
        // valid email and no slider dialog appears.
        Screens.type(forget, "cet_forget_phone_or_eamil", "13800000001");
        tapRightText(forget, "cet_forget_code");
        Screens.idle(500);
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.dialog());

        Screens.type(forget, "cet_forget_phone_or_eamil", "liming@xinghe.example");
        requestCode(forget);
        assertEquals("验证码已发送至邮箱", ShadowToast.getTextOfLatestToast());
        String code = LoginEndpoints.lastCode(StubBackend.store(), "liming@xinghe.example");
        // A wrong code of the same length is made by changing only the first digit, where 9
        // becomes 0 and any other digit becomes 9; for example 4821 gives 9821 and 9821 gives
        // 0821.
        Screens.type(forget, "cet_forget_code", code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        Screens.type(forget, "cet_forget_password", "Mail2024x");
        Screens.tap(forget, "bt_confirm");
        Screens.idle(1200);
        // The server refuses the wrong code, the stored password stays as seeded and the screen
        // stays open for another try.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("Student123", StubBackend.store().userByLogin("liming").password);
        assertFalse(forget.isFinishing());

        // Retrying with the real code on the same screen succeeds, and the result intent carries
        // the email back as extra_data_1.
        Screens.type(forget, "cet_forget_code", code);
        Screens.tap(forget, "bt_confirm");
        Screens.idle(1200);
        assertEquals("Mail2024x", StubBackend.store().userByLogin("liming").password);
        assertEquals("liming@xinghe.example", shadowOf(forget).getResultIntent().getStringExtra("extra_data_1"));
    }
}

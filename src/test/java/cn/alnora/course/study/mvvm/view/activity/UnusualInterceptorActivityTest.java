/*
 * Drives the anti-abuse check flow. A burst of config requests pushes the signed-in user past the
 * server's rule, and the app then queues UnusualInterceptorIntentService with the check headers.
 * The test runs that service by hand, which opens UnusualInterceptorActivity, and reads the code
 * the backend drew for the check's token. It submits a wrong code and then the right one. A final
 * request must start no new check. lastCheck drains the queue of started services, so each call
 * sees only services started since the one before.
 */
package cn.alnora.course.study.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.api.ConfigRepository;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.service.UnusualInterceptorIntentService;
import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The server asks for the anti-abuse check (headers x-uni-cap-t and x-uni-cap-u) once a user sends
 * more requests than its abuse rule allows, until the check is passed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnusualInterceptorActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The check the app started for the last flagged answer, or null. */
    private static Intent lastCheck() {
        // Every started service is pulled off the shadow's queue, and the last one for the
        // interceptor service is kept. Draining means a later call sees only newer starts.
        Intent last = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UnusualInterceptorIntentService.class.getName())) {
                last = i;
            }
        }
        return last;
    }

    private static void burst(int requests) {
        ConfigRepository config = new ConfigRepository(app());
        for (int i = 0; i < requests; i++) {
            // blockingFirst waits for each reply, so exactly the given number of requests reach
            // the server, one after another.
            config.fetchAppConfig().blockingFirst();
        }
    }

    private static void submit(Activity screen, String code) {
        // The screen gets 1.1 s of main-looper time before the code is typed and submitted.
        Screens.idle(1100);
        Screens.type(screen, "et_input", code);
        Screens.tap(screen, "tv_submit");
    }

    @Test
    public void aBurstOfRequestsAsksForTheCheckThatOnlyTheRightCodeCloses() {
        Screens.home("liming");
        // A burst large enough to cross the user's abuse rule.
        burst(101);
        Intent check = lastCheck();
        assertNotNull(check);
        // The token is the t query parameter of the x-uni-cap-u value; it is the key for reading
        // back the drawn code.
        String token = Uri.parse(check.getStringExtra("x-uni-cap-u")).getQueryParameter("t");

        // The queued service is not run automatically, so it is created, handed the intent and
        // destroyed here, which starts the check screen.
        Robolectric.buildIntentService(UnusualInterceptorIntentService.class, check).create().handleIntent().destroy();
        Activity screen = Screens.next();
        assertTrue(screen instanceof UnusualInterceptorActivity);
        StubBackend.awaitMain(() -> CorsEndpoints.lastCaptchaCode(StubBackend.store(), token) != null);
        String first = CorsEndpoints.lastCaptchaCode(StubBackend.store(), token);

        // a wrong code is refused on the screen and a new code is drawn
        submit(screen, first.equals("0000") ? "1111" : "0000");
        TextView error = (TextView) Screens.view(screen, "tv_check_error");
        StubBackend.awaitMain(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误，请重新输入", error.getText().toString());
        Screens.idle(500);
        // After the 0.5 s idle this reads the new code drawn for the same token, which the right
        // submission below needs.
        String second = CorsEndpoints.lastCaptchaCode(StubBackend.store(), token);

        // the screen cannot be left without passing
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        submit(screen, second);
        StubBackend.awaitMain(screen::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

        // passed: the server answers without asking again
        burst(1);
        // Null here means no check service started after the drain at the start of the test.
        assertNull(lastCheck());
    }
}

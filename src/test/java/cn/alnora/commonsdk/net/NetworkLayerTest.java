/*
 * Runs the real ConfigRepository request through RxSchedulers and BaseObserver against
 * StubBackend, and checks both the unwrapped success and the dialogs raised by error codes.
 * fetchConfig records either the AppConfig or the error code in one AtomicReference and waits on
 * the main looper until it is set, so each test reads the outcome right after the call.
 * confirmReLogin checks the re-login dialog, taps confirm, and expects the login intent and the
 * finished screen. @After also resets the store's upgrade notice so it cannot reach other tests.
 */
package cn.alnora.commonsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.basicres.exception.ApiException;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.api.ConfigRepository;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.login.mvvm.view.activity.LoginActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
        StubBackend.store().upgradeNotice = null;
    }

    /**
     * The reference ends up holding an AppConfig on success or an Integer code on error; awaitMain
     * returns once either is there.
     */
    private static void fetchConfig(AtomicReference<Object> result) {
        new ConfigRepository(ApplicationProvider.getApplicationContext()).fetchAppConfig()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<AppConfig>() {
                    @Override
                    protected void onSuccess(AppConfig config, int tag) {
                        result.set(config);
                    }

                    @Override
                    protected void onError(String msg, int code, int tag) {
                        // super.onError goes first, so BaseObserver's own reaction to the code
                        // still happens before the code is recorded.
                        super.onError(msg, code, tag);
                        result.set(code);
                    }
                });
        StubBackend.awaitMain(() -> result.get() != null);
    }

    @Test
    public void repositoryCallReturnsTheUnwrappedResult() {
        StubBackend.signIn("zhaolei");
        AtomicReference<Object> result = new AtomicReference<>();
        fetchConfig(result);
        AppConfig config = (AppConfig) result.get();
        assertEquals(1, config.user.status);
        assertFalse(config.user.tips.isEmpty());
        assertEquals(Integer.valueOf(50), config.tencentSOEWeight);
    }

    /** Confirms the re-login dialog showing the message: the log-in screen opens over an ended session. */
    private static void confirmReLogin(Activity screen, String msg) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The session has already ended while the dialog shows, before any tap.
        assertFalse(UserSession.isLoggedIn());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());

        Intent login = Screens.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // skip_mode 1 marks this forced re-login; a notification tapped after sign-out, in the
        // push tests, carries 0 instead.
        assertEquals(1, login.getIntExtra("skip_mode", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void invalidTicketAndEveryForcedLogoutCodeShowTheReLoginDialogAndEndOnLogIn() {
        Activity main = Screens.home("liming");
        // The backend does not know this ticket, so the config call fails with
        // STATUS_TOKEN_FAILURE.
        TicketInfo stale = new TicketInfo();
        stale.serviceTicket = "ST-stale";
        UserSession.saveTickets(stale);

        AtomicReference<Object> result = new AtomicReference<>();
        fetchConfig(result);
        assertEquals(BaseObserver.STATUS_TOKEN_FAILURE, result.get());
        confirmReLogin(main, "登录已失效，请重新登录");

        // The other forced-logout codes are not produced by the backend; each one is fed to
        // onError directly as an ApiException.
        int[] codes = {BaseObserver.STATUS_TOKEN_BE_OFFLINE, BaseObserver.STATUS_SCHOOL_NOT_OPEN,
                BaseObserver.STATUS_SCHOOL_DISABLE, BaseObserver.STATUS_ACCESS_PROHIBITED,
                BaseObserver.STATUS_ACCOUNT_UNBIND, BaseObserver.STATUS_TEACH_MODE_MODIFY};
        for (int code : codes) {
            // Each round first idles, then builds a fresh plain Activity for the dialog and signs
            // in again, because the round before ended the session and finished its screen.
            Screens.idle(1100);
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            StubBackend.signIn("liming");
            new BaseObserver<Object>() {
                @Override
                protected void onSuccess(Object o, int tag) {
                }
            }.onError(new ApiException("账号状态变更 " + code, code));
            confirmReLogin(screen, "账号状态变更 " + code);
        }
    }

    @Test
    public void serverUpgradeCodeOffersOnlyExit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StubBackend.signIn("liming");
        // With an upgrade notice set, the backend answers with STATUS_SERVER_DURING_UPGRADE. The
        // test then checks that the dialog's confirm button finishes the screen.
        StubBackend.store().upgradeNotice = "系统升级中";

        AtomicReference<Object> result = new AtomicReference<>();
        fetchConfig(result);
        assertEquals(BaseObserver.STATUS_SERVER_DURING_UPGRADE, result.get());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}

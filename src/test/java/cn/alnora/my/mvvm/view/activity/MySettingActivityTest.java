/*
 * Drives the settings screen and the screens it opens through Robolectric, signed in to the stub
 * backend, and checks toasts, dialogs, started intents and what the stub store recorded. Each test
 * starts with settings(), which goes from the home screen through the Me tab to the settings icon,
 * then taps items by their view id names. The static clock links the tests: timeGoesOn moves the
 * shadow clock past the previous test's end, and signOut records that end and clears the login so
 * the next test can sign in afresh. The dialog helpers read whichever dialog is showing, so they
 * must run while it is up.
 */
package cn.alnora.my.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonImageAuthCodeView;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.login.mvvm.view.activity.LoginActivity;
import cn.alnora.my.mvvm.view.fragment.MyFragment;
import cn.alnora.stubserver.LoginEndpoints;
import cn.alnora.stubserver.MyEndpoints;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings (share, FAQ, legal pages, clear cache, log out), feedback, about us
 * and deregistering the account, reached from the Me tab's settings icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

    /**
     * Time on a phone goes on from one test to the next, while Robolectric starts each test's
     * clock anew: the router and the save buttons (ClickUtils) drop a route or a tap repeated
     * within a second of the last one by that clock.
     */
    private static long clock;

    @Before
    public void timeGoesOn() {
        // The step is the last recorded uptime plus 2000 ms, so this test's first tap lands more
        // than a second after any tap of the earlier test. For example, a test that ended at 4,500
        // ms makes the next one start 6,500 ms on. For the first test clock is 0 and the step is
        // just 2000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock + 2000));
    }

    @After
    public void signOut() {
        // The uptime is read here so the next test's step also covers this test's idle waits.
        clock = SystemClock.uptimeMillis();
        // Clears the stored login so no session carries over into the next test.
        ViewUtils.clearLoginInfo();
    }

    /** The Me tab's settings icon opens the settings. */
    private static Activity settings(String login) {
        Activity main = Screens.home(login);
        ViewGroup tabs = (ViewGroup) Screens.view(main, "bnv_bottom");
        // The Me tab is the last child of the bottom navigation, so its index comes from the child
        // count.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Waits a second so the tab switch has finished before the fragments are searched.
        Screens.idle(1000);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Hidden fragments are skipped, so the icon is found only on the MyFragment that is
            // showing.
            if (f instanceof MyFragment && !f.isHidden()) {
                Screens.view(f.getView(), "base_fl_custom_title_right_one").performClick();
                // Returns the activity started by the icon tap, which is the settings screen.
                return Screens.next();
            }
        }
        throw new AssertionError("the Me tab is not shown");
    }

    private static String urlOpenedBy(Activity activity, String item) {
        Screens.tap(activity, item);
        // The page address is read from the webview_url extra of the started intent, so the page
        // itself is never loaded.
        return Screens.nextIntent().getStringExtra("webview_url");
    }

    private static View dialogView() {
        Dialog dialog = Screens.dialog();
        assertNotNull("no dialog", dialog);
        // Lookups by id then search the whole dialog window instead of the activity; the assertion
        // fails first when no dialog is showing.
        return dialog.getWindow().getDecorView();
    }

    private static String dialogText() {
        return ((TextView) Screens.view(dialogView(), "tv_content")).getText().toString();
    }

    private static void tapInDialog(String idName) {
        Screens.view(dialogView(), idName).performClick();
        // Half a second gives the click handler, and anything it posts, time to run before the
        // caller checks.
        Screens.idle(500);
    }

    /** Taps the item of the bottom menu showing now. */
    private static void tapMenuItem(String text) {
        // Finds the entry by its shown text among the dialog's touchable views; contentEquals
        // compares directly against the CharSequence.
        for (View item : dialogView().getTouchables()) {
            if (item instanceof TextView && text.contentEquals(((TextView) item).getText())) {
                item.performClick();
                return;
            }
        }
        // Reached when no touchable TextView in the showing dialog has exactly this text.
        throw new AssertionError("no menu item " + text);
    }

    private static String rightText(Activity activity, String item) {
        return ((CommonSettingItemView) Screens.view(activity, item)).getRightTextView().getText().toString();
    }

    private static File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, only to give the file a length; the stream is closed before
            // the file is returned.
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void helpAndLegalItemsOpenTheirPagesAndTheFaqFollowsTheRole() {
        Activity settings = settings("liming");
        // The FAQ address depends on who is signed in, while each legal page has a single address.
        assertEquals("https://portal.example/v2/h5/app/help/stufaq.html", urlOpenedBy(settings, "csiv_common_problem"));
        assertEquals("https://site.example/privacy/agreement.html", urlOpenedBy(settings, "csiv_agreement"));
        assertEquals("https://site.example/privacy/privacy.html", urlOpenedBy(settings, "csiv_secret"));
        assertEquals("https://site.example/privacy/privacy-summary.html", urlOpenedBy(settings, "csiv_secret_summary"));
        assertEquals("https://site.example/privacy/info-use.html", urlOpenedBy(settings, "csiv_info_select"));
        assertEquals("https://site.example/privacy/share-list.html", urlOpenedBy(settings, "csiv_third_info"));

        // Clears the first login before the second account signs in through the home screen.
        ViewUtils.clearLoginInfo();
        settings = settings("wangfang");
        // The second account gets tchfaq instead of stufaq, so the FAQ choice follows the
        // account's role.
        assertEquals("https://portal.example/v2/h5/app/help/tchfaq.html", urlOpenedBy(settings, "csiv_common_problem"));
    }

    @Test
    public void sharingNeedsStoragePermissionAndThenOpensTheShareBoard() {
        // Both permissions are asked for together, so the result below carries two entries in each
        // array.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        Activity settings = settings("liming");
        Screens.tap(settings, "csiv_share_friend");
        // 1001 is the share item's request code; the answer below must carry the same code to
        // reach the same handler.
        assertEquals(1001, shadowOf(settings).getLastRequestedPermission().requestCode);
        // Answers the request the way the system dialog would, denying both permissions.
        settings.onRequestPermissionsResult(1001, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝，请到设置中开启", ShadowToast.getTextOfLatestToast());

        // allowed: the share board opens, and the link goes to the app picked there
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(storage);
        Screens.tap(settings, "csiv_share_friend");
        // Waits for the share board to show before an entry is picked.
        Screens.idle(300);
        tapMenuItem("微信");
        Intent sent = Screens.nextIntent();
        // The send intent is addressed to the package of the app picked on the board.
        assertEquals(List.of(Intent.ACTION_SEND, "com.tencent.mm"), List.of(sent.getAction(), sent.getPackage()));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://site.example/share/index.html"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheAsksFirstThenEmptiesIt() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        // 50,000 bytes in the cache directory make the shown size non-zero before clearing.
        File cached = file(app.getCacheDir(), "lesson.mp3", 50_000);
        Activity settings = settings("liming");
        // The message is the shown size, so a failure prints what the row actually said.
        assertFalse(rightText(settings, "csiv_clear_cache"), rightText(settings, "csiv_clear_cache").equals("0KB"));

        Screens.tap(settings, "csiv_clear_cache");
        assertEquals("确定清除缓存吗？", dialogText());
        tapInDialog("bt_confirm");
        Screens.idle(500);
        assertFalse(cached.exists());
        assertEquals("0KB", rightText(settings, "csiv_clear_cache"));
        // Once nothing is left to clear, the row is disabled.
        assertFalse(Screens.view(settings, "csiv_clear_cache").isEnabled());
    }

    @Test
    public void loggingOutIsConfirmedFirstThenEndsTheSessionAndOpensLogIn() {
        Activity settings = settings("wangfang");
        Screens.tap(settings, "bt_login_out");
        assertEquals("确定退出登录吗？退出后将不能管理班级和发布任务", dialogText());
        tapInDialog("bt_cancel");
        assertTrue(UserSession.isLoggedIn());
        // A null next intent means cancelling started no activity.
        assertNull(Screens.nextIntent());

        Screens.tap(settings, "bt_login_out");
        tapInDialog("bt_confirm");
        assertFalse(UserSession.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWithItsUploadedScreenshot() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        // A 2048-byte file with a .png name is the screenshot to attach.
        File shot = file(app.getCacheDir(), "shot.png", 2048);
        Activity settings = settings("liming");
        Screens.tap(settings, "csiv_feedback");
        Activity feedback = Screens.next();

        Screens.tap(feedback, "iv_image1");
        tapMenuItem("从相册选择");
        Intent picker = Screens.nextIntent();
        assertEquals(BoxingActivity.class.getName(), picker.getComponent().getClassName());
        // Builds the picker's answer, a list holding one media item with id 5 and the file's path,
        // and returns it through the activity shadow as the picker would.
        ArrayList<BaseMedia> picked = new ArrayList<>(List.of(new BaseMedia("5", shot.getAbsolutePath(), null)));
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
        // Two seconds for the upload; the first slot's cancel icon shows only once an image is
        // attached there.
        Screens.idle(2000);
        assertEquals(View.VISIBLE, Screens.view(feedback, "iv_cancel_image1").getVisibility());

        Screens.type(feedback, "et_edit_content", "听力练习的音频有时加载很慢");
        Screens.type(feedback, "et_mobile", "13800000001");
        Screens.tap(feedback, "bt_submit");
        Screens.idle(1000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The stub server keeps feedback per user id, and 10001 is the id of the account signed in
        // here.
        List<Map<String, Object>> sent = MyEndpoints.feedbacks(StubBackend.store(), "10001");
        assertEquals(1, sent.size());
        assertEquals("听力练习的音频有时加载很慢", sent.get(0).get("content"));
        assertEquals("13800000001", sent.get(0).get("contact"));
        List<?> images = (List<?>) sent.get(0).get("images");
        assertEquals(1, images.size());
        // The stored image is the uploaded key, not the local path: the user's id folder, then
        // digits, an underscore, six word characters and .png.
        assertTrue(images.get(0).toString(), images.get(0).toString().matches("ucontent/10001/\\d+_\\w{6}\\.png"));
    }

    @Test
    public void feedbackTooShortOrWithEmojiIsRefusedBeforeSending() {
        Activity settings = settings("chenjing");
        Screens.tap(settings, "csiv_feedback");
        Activity feedback = Screens.next();
        Screens.type(feedback, "et_mobile", "13800000003");
        // Three characters, under the ten-character minimum, are refused with a toast before any
        // request is sent.
        Screens.type(feedback, "et_edit_content", "太慢了");
        Screens.tap(feedback, "bt_submit");
        assertEquals("反馈内容不能少于10个字", ShadowToast.getTextOfLatestToast());

        // This text is long enough but ends with a surrogate pair, a character outside the Basic
        // Multilingual Plane, which the emoji check refuses.
        Screens.type(feedback, "et_edit_content", "课程很好，老师讲得很清楚\uD83D\uDC4D");
        Screens.tap(feedback, "bt_submit");
        Screens.idle(500);
        assertEquals("内容不能包含表情符号，请修改后再提交", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // Neither attempt reached the server for 10003, the id of the account signed in here.
        assertTrue(MyEndpoints.feedbacks(StubBackend.store(), "10003").isEmpty());
    }

    @Test
    public void aboutUsShowsHotlineAndMailAndSevenQuickLogoTapsToggleTheLog() {
        Activity settings = settings("liming");
        Screens.tap(settings, "csiv_about_us");
        Activity about = Screens.next();
        String shown = Screens.texts(about);
        assertTrue(shown, shown.contains("客服电话：400-123-4567\n客服邮箱：service@mail.example\n"));

        Screens.tap(about, "tv_service_tel");
        Intent dial = Screens.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the number opens the dialer with a tel: address; it does not place a call.
        assertEquals("tel:400-123-4567", dial.getDataString());

        // The log flag's starting value is read first, since either value is possible when the
        // test begins.
        boolean logging = PreferenceUtils.getBoolean("is_print_log");
        // The taps come in quick succession because the clock does not move between them; six taps
        // must leave the flag as it was.
        for (int i = 0; i < 6; i++) {
            Screens.tap(about, "iv_about_logo");
        }
        assertEquals(logging, PreferenceUtils.getBoolean("is_print_log"));
        Screens.tap(about, "iv_about_logo");
        assertEquals(!logging, PreferenceUtils.getBoolean("is_print_log"));
        // The toast gives the new state: "-" when logging was on and is now off, "+" when it was
        // off and is now on.
        assertEquals(logging ? "-" : "+", ShadowToast.getTextOfLatestToast());
    }

    /** The log-off screen's code button, the image check answered, the code sent to the account. */
    private static void sendLogOffCode(Activity logOff) {
        // The code button is the tv_right view inside the code field.
        Screens.view(Screens.view(logOff, "cet_code"), "tv_right").performClick();
        Screens.idle(1000);
        CommonImageAuthCodeView check = (CommonImageAuthCodeView) Screens.view(dialogView(), "iac_auth_code");
        // The answer is looked up in the stub store by the check's encoded value, so the image
        // never has to be read.
        String answer = LoginEndpoints.captchaAnswer(StubBackend.store(), check.getEncodeCaptha());
        assertNotNull(answer);
        ((TextView) Screens.view(dialogView(), "et_auth_code")).setText(answer);
        tapInDialog("tv_submit");
        Screens.idle(500);
    }

    @Test
    public void deregisteringWithTheCodeSentToThePhoneRemovesTheAccount() {
        Activity settings = settings("chenjing");
        Screens.tap(settings, "csiv_logoff");
        Activity agreement = Screens.next();
        Screens.idle(500);
        // The account is named by its masked phone number: only the first three and last four
        // digits are shown.
        assertTrue(Screens.texts(agreement).contains("将要注销的账号：138****0003"));
        Screens.tap(agreement, "bt_next");
        Activity logOff = Screens.next();
        assertTrue(Screens.texts(logOff).contains("验证码将发送至：138****0003"));

        sendLogOffCode(logOff);
        // The code is the one the store last sent to the phone bound to this account.
        String code = LoginEndpoints.lastCode(StubBackend.store(), "13800000003");
        assertNotNull(code);
        Screens.type(logOff, "cet_code", code);
        Screens.tap(logOff, "bt_next");
        // Submitting asks for one final confirmation before the account is removed.
        tapInDialog("bt_confirm");
        Screens.idle(1000);

        assertNull(StubBackend.store().userByLogin("chenjing"));
        // Removing the account also drops its id from class 301's student list.
        assertFalse(StubBackend.store().clazz("301").studentIds.contains("10003"));
        assertFalse(UserSession.isLoggedIn());
        // The result is shown in a dialog, and only its confirm button leads to the login screen.
        assertEquals("账号已注销，请重新登录", dialogText());
        tapInDialog("bt_confirm");
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void deregisteringIsRefusedWithAWrongCodeAndImpossibleWithoutPhoneOrEmail() {
        Activity settings = settings("liming");
        Screens.tap(settings, "csiv_logoff");
        Activity agreement = Screens.next();
        Screens.idle(500);
        Screens.tap(agreement, "bt_next");
        Activity logOff = Screens.next();
        sendLogOffCode(logOff);
        String code = LoginEndpoints.lastCode(StubBackend.store(), "13800000001");
        // Picks a code that is sure to be wrong: 111111, or 222222 when the real code is 111111.
        Screens.type(logOff, "cet_code", code.equals("111111") ? "222222" : "111111");
        Screens.tap(logOff, "bt_next");
        tapInDialog("bt_confirm");
        Screens.idle(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves both the account and the session in place.
        assertNotNull(StubBackend.store().userByLogin("liming"));
        assertTrue(UserSession.isLoggedIn());

        // Changes the store's user object in place to take away both contacts.
        Store.User liming = StubBackend.store().user("10001");
        liming.phone = null;
        liming.email = null;
        try {
            Screens.tap(settings, "csiv_logoff");
            agreement = Screens.next();
            Screens.idle(500);
            Screens.tap(agreement, "bt_next");
            // With no phone or e-mail, the agreement's next button shows an alert instead of
            // starting the log-off screen.
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(refused.isShowing());
            assertEquals("账号未绑定手机号或邮箱，无法接收验证码，请先绑定后再注销。", shadowOf(refused).getMessage().toString());
            // No activity was started.
            assertNull(Screens.nextIntent());
        } finally {
            // Runs even when an assertion fails, so later tests get the account back with its
            // contacts.
            liming.phone = "13800000001";
            liming.email = "liming@xinghe.example";
        }
    }
}

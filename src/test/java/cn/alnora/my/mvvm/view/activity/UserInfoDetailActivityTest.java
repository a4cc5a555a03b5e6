/*
 * Drives the profile screen and the account-change screens through Robolectric, signed in to the
 * stub backend, and checks both what the screens show and what the stub store holds afterwards.
 * meTab returns the shown Me tab's view, from which profile() opens the header and the password
 * test opens the settings icon. requestCode passes the slider check that stands before any code is
 * sent. The tests change account 10001 in the stub store, so restoreLiming writes back every field
 * they touch after each test. It also records the clock that timeGoesOn moves past, so taps in one
 * test are never dropped as repeats of the last test's taps.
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
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.login.mvvm.view.activity.LoginActivity;
import cn.alnora.my.mvvm.view.fragment.MyFragment;
import cn.alnora.stubserver.LoginEndpoints;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.bilibili.boxing_impl.ui.BoxingActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile (avatar, nickname, sex) and the account changes (password, phone,
 * e-mail), reached from the Me tab's header and its settings icon.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailActivityTest {

    /**
     * Time on a phone goes on from one test to the next, while Robolectric starts each test's
     * clock anew: the router and the save buttons (ClickUtils) drop a route or a tap repeated
     * within a second of the last one by that clock.
     */
    private static long clock;

    @Before
    public void timeGoesOn() {
        // As in the settings tests, stepping past the last test's end plus 2000 ms keeps the first
        // tap more than a second after any earlier one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock + 2000));
    }

    @After
    public void restoreLiming() {
        // Records the uptime before signing out, so the next test's clock step covers this test's
        // waits too.
        clock = SystemClock.uptimeMillis();
        ViewUtils.clearLoginInfo();
        // Runs even after a failed test and resets each field the tests change, so every test
        // starts from the same account.
        Store.User u = liming();
        u.nickname = "小明";
        u.sex = 1;
        u.img = null;
        u.phone = "13800000001";
        u.email = "liming@xinghe.example";
        u.password = "Student123";
    }

    private static Store.User liming() {
        return StubBackend.store().user("10001");
    }

    private static View meTab(String login) {
        Activity main = Screens.home(login);
        ViewGroup tabs = (ViewGroup) Screens.view(main, "bnv_bottom");
        // The Me tab is the last child of the bottom navigation.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Screens.idle(1000);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Only the shown MyFragment counts; a hidden one is skipped.
            if (f instanceof MyFragment && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("the Me tab is not shown");
    }

    /** The Me tab's header opens the profile. */
    private static Activity profile(String login) {
        // The header row opens the profile, which is returned as the next started activity.
        Screens.view(meTab(login), "rl_user_info").performClick();
        return Screens.next();
    }

    private static String rightText(Activity activity, String item) {
        return ((CommonSettingItemView) Screens.view(activity, item)).getRightTextView().getText().toString();
    }

    /** Taps the code button of the second field, then drags the security check's slider to the end. */
    private static void requestCode(Activity edit) {
        Screens.view(Screens.view(edit, "cet_content2"), "tv_right").performClick();
        Screens.idle(1000);
        // The slider is found by its tag inside the dialog's window.
        SeekBar slider = Screens.dialog().getWindow().getDecorView().findViewWithTag("geetest_slider");
        // 100 is a SeekBar's default maximum, so this drags the slider to the end.
        slider.setProgress(100);
        // Waits for the check to pass and the code request to reach the stub server.
        Screens.idle(1000);
    }

    @Test
    public void nicknameAndSexEditedInTheProfileAreSavedAndShown() {
        Activity profile = profile("liming");
        assertEquals("小明", rightText(profile, "csiv_nick_name"));
        // The reset stores sex 1, which the profile shows as 男.
        assertEquals("男", rightText(profile, "csiv_gender"));

        Screens.tap(profile, "csiv_nick_name");
        Activity edit = Screens.next();
        // Letters, a digit and an underscore stay within the nickname rule.
        Screens.type(edit, "et_nike_name", "明明_2");
        Screens.tap(edit, "bt_save");
        Screens.idle(1000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals("明明_2", liming().nickname);
        // The profile row shows the new name without being reopened.
        assertEquals("明明_2", rightText(profile, "csiv_nick_name"));

        Screens.tap(profile, "csiv_gender");
        Screens.tapText(Screens.dialog().getWindow().getDecorView(), "女");
        Screens.idle(1000);
        // Picking 女 stores sex 0.
        assertEquals(0, liming().sex);
        assertEquals("女", rightText(profile, "csiv_gender"));
    }

    @Test
    public void nicknameBreakingTheRulesIsRefusedWithoutSaving() {
        Activity profile = profile("liming");
        Screens.tap(profile, "csiv_nick_name");
        Activity edit = Screens.next();
        // Blank input only disables the save button, so no request is ever made.
        Screens.type(edit, "et_nike_name", "   ");
        assertFalse(Screens.view(edit, "bt_save").isEnabled());

        // The space and the exclamation mark break the rule: a toast is shown and nothing is
        // saved.
        Screens.type(edit, "et_nike_name", "小明 同学!");
        Screens.tap(edit, "bt_save");
        Screens.idle(500);
        assertEquals("昵称为1-16位中文、字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("小明", liming().nickname);
    }

    @Test
    public void avatarPickedFromTheAlbumIsCroppedUploadedAndBecomesTheUsersImage() {
        Application app = ApplicationProvider.getApplicationContext();
        // The permissions are granted up front, so the album opens without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album holds one picture.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.jpg");
        photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Adds one picture to MediaStore, so the picker lists it at index 0.
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Activity profile = profile("liming");
        Screens.tap(profile, "csiv_head_portrait");
        Screens.tapText(Screens.dialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = Screens.nextIntent();
        // Robolectric does not launch started activities by itself, so the picker is started here
        // from the captured intent.
        BoxingActivity picker = Screens.start(BoxingActivity.class, pick);
        ((ListView) picker.getWindow().getDecorView().findViewWithTag("boxing_list")).performItemClick(null, 0, 0);

        // The picker hands the picture to the cropper the app registered, which opens the system
        // crop (square, into a new MediaStore entry). No crop app exists here: the test answers
        // for it, with the cropped picture at that entry.
        Intent crop = Screens.nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // The crop is square: aspectX is 1.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, 6, 7, 8};
        // These bytes become the content of the crop's output address, so the app reads them as
        // the cropped picture.
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(cropped));
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        // Passes the picker's result on to the profile under the original pick intent, as the
        // system would once the picker finished.
        shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two seconds for the upload and the profile update.
        Screens.idle(2000);

        String image = liming().img;
        assertNotNull(image);
        // The stored image is the uploaded address: folder other/10001, then digits, an
        // underscore, six word characters and .jpg.
        assertTrue(image, image.matches("https://cdn\\.qiniu\\.example/other/10001/\\d+_\\w{6}\\.jpg"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The signed-in session's user gets the new address too.
        assertEquals(image, UserSession.getUserInfo().img);
    }

    @Test
    public void theUsersImageIsLoadedFromTheServerTheSettingNames() {
        // Set before the profile opens, so the row loads this address.
        liming().img = "https://img.example/ad/autumn-camp.png";
        ImageView head = ((CommonSettingItemView) Screens.view(profile("liming"), "csiv_head_portrait")).getRightImageView();
        // awaitMain polls on the main thread until the row holds a bitmap whose pixel at (12,12)
        // matches the expected value, which proves the downloaded image is the one shown.
        StubBackend.awaitMain(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(12, 12) == 0xFF3A7BD5);
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() {
        // The password change is reached from the Me tab's settings icon, not from the profile.
        Screens.view(meTab("liming"), "base_fl_custom_title_right_one").performClick();
        Activity settings = Screens.next();
        Screens.tap(settings, "csiv_modify_password");
        Activity edit = Screens.next();
        Screens.type(edit, "cet_content1", "Wrong123");
        Screens.type(edit, "cet_content2", "NewPass123");
        Screens.type(edit, "cet_content3", "NewPass123");
        Screens.tap(edit, "bt_submit");
        Screens.idle(1200);
        // A wrong old password is refused: the screen stays open and the stored password is
        // unchanged.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Student123", liming().password);

        // Only the old password is retyped; the other two fields still hold the new one.
        Screens.type(edit, "cet_content1", "Student123");
        Screens.tap(edit, "bt_submit");
        Screens.idle(1000);
        assertTrue(edit.isFinishing());
        assertEquals("NewPass123", liming().password);
    }

    @Test
    public void bindingANewPhoneWithTheCodeSentToItSignsTheUserOut() {
        Activity profile = profile("liming");
        Screens.tap(profile, "csiv_mobile_phone");
        Activity edit = Screens.next();
        Screens.type(edit, "cet_content1", "13900000009");
        requestCode(edit);
        // The code goes to the new number and is looked up by that number.
        String code = LoginEndpoints.lastCode(StubBackend.store(), "13900000009");
        assertNotNull(code);

        Screens.type(edit, "cet_content2", code);
        Screens.type(edit, "cet_content3", "Student123");
        Screens.tap(edit, "bt_submit");
        Screens.idle(1500);
        assertEquals("13900000009", liming().phone);
        // the server's answer is toasted first: a message, not the bare number
        assertTrue(ShadowToast.showedToast("手机号绑定成功"));
        // The latest toast adds the request to sign in again; the session is ended and the login
        // screen opens.
        assertEquals("手机号绑定成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void bindingAnEmailIsRefusedForABadAddressAndForAWrongCode() {
        Activity profile = profile("liming");
        Screens.tap(profile, "csiv_email_address");
        Activity edit = Screens.next();
        // An address with nothing after the @ is refused with a toast before any check dialog
        // opens.
        Screens.type(edit, "cet_content1", "ming.li@");
        Screens.view(Screens.view(edit, "cet_content2"), "tv_right").performClick();
        Screens.idle(500);
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.dialog());

        Screens.type(edit, "cet_content1", "ming.li@xinghe.example");
        requestCode(edit);
        String code = LoginEndpoints.lastCode(StubBackend.store(), "ming.li@xinghe.example");
        assertNotNull(code);
        // Picks a code that is sure to be wrong: 111111, or 222222 when the real code is 111111.
        Screens.type(edit, "cet_content2", code.equals("111111") ? "222222" : "111111");
        Screens.type(edit, "cet_content3", "Student123");
        Screens.tap(edit, "bt_submit");
        Screens.idle(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The e-mail is unchanged and the user stays signed in.
        assertEquals("liming@xinghe.example", liming().email);
        assertTrue(UserSession.isLoggedIn());
    }
}

/*
 * Drives the teacher's home tab with Robolectric against the stub backend. Each test signs in as
 * the "wangfang" account with Screens.home, reads view texts by id, taps home-menu items, and
 * follows the activity or intent that comes next. Tests change the shared Store's teacher lists
 * for classes 301 and 303, and restore puts both back and clears the login after every test. QR
 * cases round-trip through real images: a bitmap the app shows is saved as a PNG and either
 * decoded with the ZXing-based decoder or handed back as an album pick.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.export.QrCodeGenerator;
import cn.alnora.learning.teacher.mvvm.view.activity.ClassCodeShareActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ClassTotalTasksActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.HistoryClassActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ScanClassInviteCodeActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TotalClassesListActivity;
import cn.alnora.my.mvvm.view.activity.JoinClassActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The teacher's home tab and its menu: the dashboard, finding and joining
 * a class of the school, scanning a class invite QR from the photo album, the history classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningTeacherFragmentTest {

    /**
     * One Store shared with the stub backend, so changes made here last beyond the test unless
     * restore undoes them.
     */
    private final Store store = StubBackend.store();

    @Before
    public void forgetTaps() throws Exception {
        // ClickUtils keeps its last tap times across tests, while each test restarts the clock
        Field last = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        // The map is static, so it is read with get(null); setAccessible lets that read work
        // whatever the field's declared access.
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
    }

    @After
    public void restore() {
        // Undoes the join to class 303 that teacherFindsAClassOfHerSchoolAndJoinsIt writes into
        // the store.
        store.clazz("303").teacherIds.remove("10002");
        // Re-adds teacher 10002 at the front of class 301 only when a test removed her, so runs
        // never add her twice.
        if (!store.clazz("301").teacherIds.contains("10002")) {
            store.clazz("301").teacherIds.add(0, "10002");
        }
        ViewUtils.clearLoginInfo();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose characters equal the
     * text, or null if there is none. contentEquals compares characters, so spanned text matches
     * too. Hidden views are searched as well.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no text " + text, view);
        // The matched text often sits inside a clickable row, so the tap goes to the nearest
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Opens the home menu (top right) and taps one of its items. */
    private static Activity menu(Activity main, String item) {
        Screens.tap(main, "iv_setting");
        // The popup the iv_setting tap just opened is the latest one Robolectric recorded.
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        Screens.idle(200);
        tapText(popup.getContentView(), item);
        // Takes the activity the menu item started, then idles so its data loads before the caller
        // reads it.
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    /**
     * Formats the start of the store's day at the given offset, in the default locale and time
     * zone, the way the screens print term dates. For example, day(-60, "yyyy.MM.dd") is the term
     * start of class 301.
     */
    private String day(int offset, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(store.dayStart(offset)));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) Screens.view(activity, id)).getText().toString();
    }

    private static String decode(Bitmap bitmap) {
        // The decoder reads a file path, so the bitmap is written to a temp PNG first. The result
        // is the QR's text.
        return QRCodeDecoder.syncDecodeQRCode(png(bitmap).getPath());
    }

    /** The bitmap saved as a PNG photo. */
    private static File png(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            // Copies all w*h ARGB pixels row by row, with a stride of w, into a BufferedImage of
            // the same size for ImageIO to encode.
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            File file = File.createTempFile("photo", ".png");
            ImageIO.write(image, "png", file);
            return file;
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the share URL a class QR should carry. The target is encoded as UTF-8 and then
     * standard, padded Base64 and placed in the target query parameter.
     */
    private static String joinUrl(String target) {
        return "https://site.example/share/joinclass.html?target="
                + Base64.getEncoder().encodeToString(target.getBytes(StandardCharsets.UTF_8));
    }

    /** Picks the photo in the album the scan screen opened. */
    private static void pickPhoto(Activity scan, File photo) {
        Screens.tap(scan, "tv_select_local");
        Intent pick = Screens.nextIntent();
        // The scan screen has to ask for an image pick. The test then answers that same request
        // with the photo's file Uri, as the album would.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.idle(300);
    }

    private static String dialogText() {
        Dialog dialog = Screens.dialog();
        assertNotNull(dialog);
        // All texts of the open dialog joined by newlines, such as a message followed by "确定\n".
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void dashboardShowsTheTermCountsTheClassesAndAClassInviteQr() {
        Activity main = Screens.home("wangfang");
        assertEquals("王芳老师您好，", text(main, "tv_welcome"));
        assertEquals("1", text(main, "tv_class_sum"));
        assertEquals("2", text(main, "tv_student_sum"));
        assertEquals("2", text(main, "tv_course_sum"));
        assertEquals("0", text(main, "tv_train_sum"));
        RecyclerView classes = (RecyclerView) Screens.view(main, "rv_teacher_index");
        assertEquals(1, classes.getAdapter().getItemCount());
        // A row's texts joined by newlines. The term runs from store day -60 to day 120.
        assertEquals("七年级1班\n学期：" + day(-60, "yyyy.MM.dd") + "-" + day(120, "yyyy.MM.dd") + "\n2人\n",
                Screens.texts(classes.getChildAt(0)));
        assertEquals(View.GONE, Screens.view(main, "ll_empty").getVisibility());
        // unread notices: the dot on the message icon
        assertEquals(View.VISIBLE, Screens.view(main, "v_red_dot").getVisibility());

        // The code icon on the class row opens a dialog that shows the invite QR.
        Screens.view(classes.getChildAt(0), "iv_code").performClick();
        Screens.idle(800);
        View dialog = Screens.dialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).contains("七年级1班"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) Screens.view(dialog, "iv")).getDrawable()).getBitmap();
        // The whole decoded string is compared, so the src value, the class code and the Base64
        // encoding all have to match exactly.
        assertEquals(joinUrl("joinclass://class?src=utalk2&classcode=Q7B1K3"), decode(qr));
    }

    @Test
    public void aTeacherWithoutClassesIsLedToTheClassesOfHerSchool() {
        // With no class left, the dashboard shows the empty view. restore puts her back into class
        // 301.
        store.clazz("301").teacherIds.remove("10002");
        Activity main = Screens.home("wangfang");
        assertEquals("0", text(main, "tv_class_sum"));
        assertEquals(View.VISIBLE, Screens.view(main, "ll_empty").getVisibility());
        TextView tip = (TextView) Screens.view(main, "tv_empty_tip");
        assertEquals("您当前未加入任何教学班级\n请先加入班级或浏览您感兴趣的课程和训练", tip.getText().toString());
        Spanned link = (Spanned) tip.getText();
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        assertEquals("加入班级", link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());
        // The first clickable span covers "加入班级". Calling its onClick stands in for a tap on the
        // link and should start the school's class list.
        spans[0].onClick(tip);
        assertEquals(TotalClassesListActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void teacherFindsAClassOfHerSchoolAndJoinsIt() {
        Activity classes = menu(Screens.home("wangfang"), "加入班级");
        assertTrue(classes instanceof TotalClassesListActivity);
        assertEquals("七年级1班\n七年级\nQ7B1K3\n七年级2班\n七年级\nQ7B2P8\n", Screens.texts(Screens.view(classes, "rv_list")));

        // Typing into the search field turns tv_manage into the "搜索" button.
        Screens.type(classes, "cset_search", "2班");
        assertEquals("搜索", text(classes, "tv_manage"));
        Screens.tap(classes, "tv_manage");
        Screens.idle(800);
        assertEquals("七年级2班\n七年级\nQ7B2P8\n", Screens.texts(Screens.view(classes, "rv_list")));

        // Tapping the found row opens the join screen for that class.
        tapText(classes.getWindow().getDecorView(), "七年级2班");
        Activity join = Screens.next();
        assertTrue(join instanceof JoinClassActivity);
        Screens.idle(1000);
        assertEquals("七年级2班", text(join, "tv_join_class_name"));
        Screens.tap(join, "tv_join_class");
        Screens.idle(1000);
        // Joining writes teacher 10002 into class 303 in the store. restore removes her again.
        assertTrue(store.clazz("303").teacherIds.contains("10002"));
    }

    @Test
    public void aSearchThatFindsNoClassSaysSo() {
        Activity classes = menu(Screens.home("wangfang"), "加入班级");
        Screens.type(classes, "cset_search", "九年级");
        Screens.tap(classes, "tv_manage");
        Screens.idle(800);
        // A search with no match shows the empty text, and tv_manage becomes "取消".
        assertTrue(Screens.texts(classes).contains("没有找到相关班级"));
        assertEquals("取消", text(classes, "tv_manage"));

        // cancel: the whole school again, and scan in place of the search button
        Screens.tap(classes, "tv_manage");
        Screens.idle(800);
        assertEquals("七年级1班\n七年级\nQ7B1K3\n七年级2班\n七年级\nQ7B2P8\n", Screens.texts(Screens.view(classes, "rv_list")));
        assertEquals("", text(classes, "cset_search"));
        assertEquals(View.GONE, Screens.view(classes, "tv_manage").getVisibility());
        assertEquals(View.VISIBLE, Screens.view(classes, "iv_scan").getVisibility());
    }

    @Test
    public void theInviteQrOfAClassPickedFromThePhotoAlbumOpensJoiningThatClass() throws Exception {
        Activity main = Screens.home("wangfang");
        // the class code card the app shows to share is the photo
        Intent share = new Intent(main, ClassCodeShareActivity.class)
                .putExtra("classId", "301").putExtra("classCode", "Q7B1K3").putExtra("className", "七年级1班");
        Activity card = Screens.start(ClassCodeShareActivity.class, share);
        Screens.idle(1000);
        Bitmap qr = ((BitmapDrawable) ((ImageView) Screens.view(card, "iv_class_code")).getDrawable()).getBitmap();

        // a phone grants only a permission the manifest declares
        assertTrue(List.of(main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains("android.permission.CAMERA"));
        // Granting CAMERA ahead of time lets the scan screen open the camera without a permission
        // prompt.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions("android.permission.CAMERA");
        Activity scan = menu(main, "扫一扫");
        assertTrue(scan instanceof ScanClassInviteCodeActivity);
        // the camera opens on a preview that finds no code: no dialog, the screen stays for the album
        assertNull(Screens.dialog());

        pickPhoto(scan, png(qr));
        Intent join = Screens.nextIntent();
        assertEquals(JoinClassActivity.class.getName(), join.getComponent().getClassName());
        // The class code read from the picked QR is passed to the join screen as the classCode
        // extra.
        assertEquals("Q7B1K3", join.getStringExtra("classCode"));
        // The join intent is only recorded, so the test starts the activity from it to check that
        // the class name loads.
        Activity joining = Screens.start(JoinClassActivity.class, join);
        Screens.idle(1000);
        assertEquals("七年级1班", text(joining, "tv_join_class_name"));
    }

    @Test
    public void aPhotoWithoutOurClassQrIsRefusedAndScanningGoesOn() {
        Activity main = Screens.home("wangfang");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions("android.permission.CAMERA");
        Activity scan = menu(main, "扫一扫");

        // A well-formed join URL whose src is not utalk2 is refused as another app's class code.
        pickPhoto(scan, png(QrCodeGenerator.createQrCode(joinUrl("joinclass://class?src=other&classcode=Q7B1K3"), 300)));
        assertEquals("该二维码不是本应用的班级码\n确定\n", dialogText());

        // A QR holding an unrelated URL is reported as an unrecognized class code.
        pickPhoto(scan, png(QrCodeGenerator.createQrCode("https://site.example/about", 300)));
        assertEquals("无法识别的班级码，请扫描正确的班级二维码\n确定\n", dialogText());

        // A blank 300×300 bitmap holds no QR at all. After all three refusals the scan screen
        // stays open and starts nothing.
        pickPhoto(scan, png(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertEquals("未识别到二维码\n确定\n", dialogText());
        assertFalse(scan.isFinishing());
        assertEquals(null, Screens.nextIntent());
    }

    @Test
    public void aQrNamingTargetWithoutABase64TargetIsRefusedAndScanningGoesOn() {
        Activity main = Screens.home("wangfang");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions("android.permission.CAMERA");
        Activity scan = menu(main, "扫一扫");

        // A URL naming a target page but carrying no target parameter is refused.
        pickPhoto(scan, png(QrCodeGenerator.createQrCode("https://site.example/target.html", 300)));
        assertEquals("无法识别的班级码，请扫描正确的班级二维码\n确定\n", dialogText());

        // '*' is outside the Base64 alphabet, so this target cannot be decoded and gets the same
        // refusal.
        pickPhoto(scan, png(QrCodeGenerator.createQrCode("https://site.example/share/joinclass.html?target=not*base64", 300)));
        assertEquals("无法识别的班级码，请扫描正确的班级二维码\n确定\n", dialogText());

        // Plain text that merely contains the word "target" is refused the same way.
        pickPhoto(scan, png(QrCodeGenerator.createQrCode("Sales target: 100", 300)));
        assertEquals("无法识别的班级码，请扫描正确的班级二维码\n确定\n", dialogText());
        assertFalse(scan.isFinishing());
        assertEquals(null, Screens.nextIntent());
    }

    @Test
    public void historyClassesListArchivedTermsAndOpenReadOnly() {
        Activity history = menu(Screens.home("wangfang"), "历史班级");
        assertTrue(history instanceof HistoryClassActivity);
        String shown = Screens.texts(Screens.view(history, "rv_list"));
        assertTrue(shown, shown.startsWith("七年级1班\n"));
        // The archived term runs from store day -240 to day -61 and was archived at 12:00 on day
        // -58.
        assertTrue(shown, shown.contains(day(-240, "yyyy.MM.dd") + "-" + day(-61, "yyyy.MM.dd")));
        assertTrue(shown, shown.contains("归档时间: " + day(-58, "yyyy.MM.dd") + " 12:00"));

        ((RecyclerView) Screens.view(history, "rv_list")).getChildAt(0).performClick();
        Activity workspace = Screens.next();
        assertTrue(workspace instanceof ClassTotalTasksActivity);
        Screens.idle(1000);
        // read only: no publishing bar, and the archived term had no tasks
        assertEquals(View.GONE, Screens.view(workspace, "bnv_bottom").getVisibility());
        assertTrue(Screens.texts(workspace).contains("暂无数据"));

        // its menu only looks: the class performance and the class settings, both read only
        Screens.tap(workspace, "base_fl_custom_title_right_one");
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        Screens.idle(200);
        assertEquals("课堂表现\n班级设置\n", Screens.texts(popup.getContentView()));
        tapText(popup.getContentView(), "班级设置");
        Intent settings = Screens.nextIntent();
        assertEquals("cn.alnora.my.mvvm.view.activity.ClassSettingActivity", settings.getComponent().getClassName());
        // Settings open for class 301, with extra_data_3 set to true.
        assertEquals("301", settings.getStringExtra("extra_data_1"));
        assertTrue(settings.getBooleanExtra("extra_data_3", false));
    }
}

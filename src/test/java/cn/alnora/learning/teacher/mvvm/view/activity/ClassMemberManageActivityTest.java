/*
 * Walks a teacher through class 301's settings under Robolectric against the stub store: the class
 * code card with its QR and WeChat share, the student list with removal, the teacher list, and the
 * operation log filtered by type and month. classSettings signs in, opens the first class on the
 * home list, finds the visible fragment's title menu in the workspace and picks 班级设置 from its
 * popup. The other helpers find views by exact text and tap their nearest clickable ancestor.
 * forgetTaps empties ClickUtils' tap history before each test and restore puts the class's
 * students back after it, since both would otherwise carry into the next test.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.my.mvvm.view.activity.ClassSettingActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A class's settings screen and what it leads to: sharing the class invite code
 * and QR, the students (removing some) and teachers, the teachers' operation log.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassMemberManageActivityTest {
    /**
     * The shared stub store; the tests read and change class 301 through it.
     */
    private final Store store = StubBackend.store();

    @Before
    public void forgetTaps() throws Exception {
        // ClickUtils keeps its last tap times across tests, while each test restarts the clock
        Field last = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
    }

    @After
    public void restore() {
        List<String> students = store.clazz("301").studentIds;
        students.clear();
        // Puts back both students that the removal test may drop, in their first order.
        students.addAll(List.of("10001", "10003"));
        ViewUtils.clearLoginInfo();
    }

    private static View withText(View root, String text) {
        // Matches exactly with contentEquals rather than by substring, so a name does not match a
        // longer text that contains it.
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
        // Climbs to the first ancestor with a click listener, the view that a tap on the text
        // would reach.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void tapPopup(String item) {
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        // Idles briefly so the popup's list lays out its entries before the search.
        Screens.idle(200);
        tapText(popup.getContentView(), item);
    }

    /** The class settings of 301: home, the class row, the menu of its workspace. */
    private static Activity classSettings() {
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity workspace = Screens.next();
        Screens.idle(1000);
        View menu = null;
        // Only fragments that have a view and are not hidden are searched; the last such one
        // supplies the menu button.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) workspace).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && !f.isHidden()) {
                menu = Screens.view(f.getView(), "base_fl_custom_title_right_one");
            }
        }
        menu.performClick();
        tapPopup("班级设置");
        Activity settings = Screens.next();
        assertTrue(settings instanceof ClassSettingActivity);
        Screens.idle(1000);
        return settings;
    }

    private static Activity open(Activity from, String id) {
        Screens.tap(from, id);
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) Screens.view(activity, id)).getText().toString();
    }

    private String day(int offset, String pattern) {
        // store.dayStart(offset) gives the start of that day in milliseconds, and formatting it in
        // the default zone gives the text the screens show; for example, offset -2 with yyyy.MM.dd
        // matches the log entry two days back.
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(store.dayStart(offset)));
    }

    private static String list(Activity activity) {
        return Screens.texts(Screens.view(activity, "rv_list"));
    }

    @Test
    public void theClassCodeCardShowsTheCodeAndAQrToJoinWithAndSharesIt() throws Exception {
        Activity settings = classSettings();
        assertTrue(Screens.texts(settings).contains("班级码\nQ7B1K3\n"));
        Activity card = open(settings, "csiv_class_code");
        assertTrue(card instanceof ClassCodeShareActivity);
        assertEquals("七年级1班", text(card, "tv_class_name"));
        assertEquals("班级号：Q7B1K3", text(card, "tv_class_number"));
        // The drawable is read back as a bitmap and decoded with ZXing, so the test checks what a
        // scanner would read rather than how the code was drawn.
        Bitmap qr = ((BitmapDrawable) ((ImageView) Screens.view(card, "iv_class_code")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The scanned text is a share page link whose target is the Base64 of a join link carrying
        // the class code.
        assertEquals("https://site.example/share/joinclass.html?target=" + Base64.getEncoder()
                .encodeToString("joinclass://class?src=utalk2&classcode=Q7B1K3".getBytes(StandardCharsets.UTF_8)), scanned);

        // Saving the card as an image needs storage access, which is granted here so the share
        // goes ahead without a prompt.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // the card goes to WeChat as an image, and the teacher is told
        Screens.tap(card, "tv_share_wechat");
        Screens.idle(500);
        Intent sent = Screens.nextIntent();
        // Compared as one list, so a mismatch shows the action, package and type together.
        assertEquals(List.of(Intent.ACTION_SEND, "com.tencent.mm", "image/jpeg"), List.of(sent.getAction(), sent.getPackage(), sent.getType()));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherRemovesAStudentFromTheClassAndSeesTheTeachers() {
        Activity settings = classSettings();
        assertTrue(Screens.texts(settings).contains("班级学生\n2人\n"));
        Activity members = open(settings, "csiv_student_count");
        assertTrue(members instanceof ClassMemberManageActivity);
        assertEquals("共2人\n排序\n李明\n20240701\n陈静\n20240702\n", list(members));

        Screens.tap(members, "base_fl_custom_title_right_one");
        // In choose mode the title's right button reads 取消.
        assertEquals("取消", text(members, "base_tv_custom_title_right_one"));
        View remove = Screens.view(members, "bt_bottom");
        assertFalse("nobody chosen yet", remove.isEnabled());
        View row = withText(Screens.view(members, "rv_list"), "陈静");
        // Climbs from the name to the row that is a direct child of the list, where the checkbox
        // lives.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Screens.view(row, "ll_checkbox").performClick();
        assertTrue(remove.isEnabled());
        remove.performClick();
        Dialog confirm = Screens.dialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确定将所选学生移出班级吗？"));
        tapText(confirm.getWindow().getDecorView(), "确定");
        Screens.idle(1000);

        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
        // The store itself now holds only 10001, not just the list on screen.
        assertEquals(List.of("10001"), store.clazz("301").studentIds);
        assertEquals("共1人\n排序\n李明\n20240701\n", list(members));
        // the settings screen counts one student less
        assertTrue(Screens.texts(settings).contains("班级学生\n1人\n"));

        Activity teachers = open(settings, "csiv_teacher_count");
        assertTrue(teachers instanceof ClassTeacherListActivity);
        assertEquals("王芳\n13800000002\n", list(teachers));
    }

    @Test
    public void theLogListsTheTeachersOperationsNewestFirstByTypeAndMonth() {
        Activity settings = classSettings();
        Activity log = open(settings, "base_fl_custom_title_right_one");
        assertTrue(log instanceof ClassDailyRecordActivity);
        String shown = list(log);
        // Newest first: today's publish heads the list, and the one from two days back comes
        // later.
        assertTrue(shown, shown.startsWith(day(0, "yyyy.MM.dd") + "\n王芳发布了课程“第二单元预习”\n"));
        assertTrue(shown, shown.contains(day(-2, "yyyy.MM.dd") + "\n王芳发布了课程“第一单元课后练习”\n"));

        Screens.tap(log, "tv_record_type");
        tapPopup("成员管理");
        Screens.idle(1000);
        assertEquals("成员管理", text(log, "tv_record_type"));
        shown = list(log);
        assertTrue(shown, shown.contains("陈静加入了班级"));
        assertFalse(shown, shown.contains("发布了课程"));

        // all types of the month the second term began in
        Screens.tap(log, "tv_record_type");
        tapPopup("全部");
        // termStart falls in the month of the day 60 days back; the month popup lists it as the
        // year, a dot and a space, then the month padded to two digits.
        Calendar termStart = Calendar.getInstance();
        termStart.setTimeInMillis(store.dayStart(-60));
        Screens.tap(log, "base_fl_custom_title_right_one");
        PopupWindow months = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        Screens.idle(200);
        tapText(months.getContentView(), String.format("%d. %02d", termStart.get(Calendar.YEAR), termStart.get(Calendar.MONTH) + 1));
        Screens.idle(1000);
        // With all types and that month, the log holds only the term's creation, its date shown
        // once in each of two formats.
        assertEquals(day(-60, "yyyy.MM.dd") + "\n王芳新建了第2学期\n" + day(-60, "yyyy-MM-dd") + "\n", list(log));
    }
}

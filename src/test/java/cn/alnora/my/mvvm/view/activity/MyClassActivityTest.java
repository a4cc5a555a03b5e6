/*
 * Exercises the Me tab's class pages, joining a class and the term report. Each account is logged
 * in through Screens.home, and screens are reached either by tapping through the UI or by routing
 * straight to a path under the my host. Tests that change the shared stub store, by adding or
 * removing class members, undo it in finally, because later tests count on the seeded membership.
 * The static clock links @After to the next @Before, so routes and save taps are not dropped as
 * repeats. Results are read from toasts, the next intent, screen texts and the store.
 */
package cn.alnora.my.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.student.mvvm.view.activity.StudentReportActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TotalClassesListActivity;
import cn.alnora.my.mvvm.view.fragment.MyFragment;
import cn.alnora.stubserver.MyEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;
import cn.alnora.utalk.MainActivity;

import com.xiaojinzi.component.impl.Router;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * My classes, class info and leaving, joining by code, the class settings' self-join
 * and self-quit switches and the term score report. Seed: class 301 七年级1班 (Q7B1K3,
 * teacher 王芳, students 李明 and 陈静; self-join on, self-quit off), 303 七年级2班 (Q7B2P8, empty) in
 * the same school, 302 of another school.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClassActivityTest {

    /**
     * Time on a phone goes on from one test to the next, while Robolectric starts each test's
     * clock anew: the router and the save buttons (ClickUtils) drop a route or a tap repeated
     * within a second of the last one by that clock.
     */
    private static long clock;

    @Before
    public void timeGoesOn() {
        // The clock moves 2000 ms past the last test's end. If the last test ended at 7000 ms,
        // this one starts at least 9000 ms in, well outside the one-second window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock + 2000));
    }

    @After
    public void signOut() {
        // The clock is recorded before the session is cleared, for the next test's @Before.
        clock = SystemClock.uptimeMillis();
        ViewUtils.clearLoginInfo();
    }

    private static View meTab(String login) {
        Activity main = Screens.home(login);
        // The last item of the bottom navigation is taken as the Me tab. After the tap, the
        // visible MyFragment is looked for among the main screen's fragments, skipping hidden
        // ones, which can still be in the list.
        ViewGroup tabs = (ViewGroup) Screens.view(main, "bnv_bottom");
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Screens.idle(1000);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("the Me tab is not shown");
    }

    /** Me tab → 我的班级 → the row of the class: its settings page. */
    private static Activity classSettings(String login, String className) {
        Screens.view(meTab(login), "csiv_my_class").performClick();
        Activity classes = Screens.next();
        Screens.idle(1000);
        // The class list row is found by the class name it shows.
        tapText(classes, className);
        Activity settings = Screens.next();
        Screens.idle(1000);
        return settings;
    }

    private static Activity route(Activity from, String path, String key, String value) {
        // Routing goes from the given screen to host my and the given path with one string extra;
        // the next activity is then taken and given a second to load.
        Router.with(from).host("my").path(path).putString(key, value).forward();
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    /** Taps the visible text, or the clickable view holding it (a list row). */
    private static void tapText(Activity activity, String text) {
        View view = Screens.text(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in\n" + Screens.texts(activity));
        }
        // The loop climbs from the view showing the text to the first ancestor with a click
        // listener, so a row's label taps the whole row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void confirmDialog() {
        Screens.view(Screens.dialog().getWindow().getDecorView(), "bt_confirm").performClick();
        Screens.idle(1000);
    }

    private static String nextActivity() {
        Intent next = Screens.nextIntent();
        // Null means no activity was started since the last check.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void studentSeesHerClassAndItsSettingsPageWithoutSwitches() {
        Activity settings = classSettings("liming", "七年级1班");
        String shown = Screens.texts(settings);
        assertTrue(shown, shown.contains("Q7B1K3"));
        // A student sees the class code and the counts (one teacher, two students) but neither
        // switch row. The leave button is disabled while self-quit is off, as it is in the seed.
        assertTrue(shown, shown.contains("1人"));
        assertTrue(shown, shown.contains("2人"));
        assertEquals(View.GONE, Screens.view(settings, "rl_allow_add").getVisibility());
        assertEquals(View.GONE, Screens.view(settings, "rl_allow_exit").getVisibility());
        assertFalse(Screens.view(settings, "btn_leave_class").isEnabled());

        // The member-list intent carries the class id and extra_data_2 set to true, and the
        // class-code row opens with the code.
        Screens.tap(settings, "csiv_student_count");
        Intent members = Screens.nextIntent();
        assertEquals("301", members.getStringExtra("classId"));
        assertTrue(members.getBooleanExtra("extra_data_2", false));
        Screens.tap(settings, "csiv_class_code");
        assertEquals("Q7B1K3", Screens.nextIntent().getStringExtra("classCode"));
    }

    @Test
    public void classInfoShowsTheClassAndListsAllItsMembers() {
        Activity main = Screens.home("liming");
        Activity info = route(main, "student_class_info", "extra_data_1", "301");
        String shown = Screens.texts(info);
        // The shown texts come one per line, so this exact sequence checks their order: name, code
        // label and code, teacher count and teacher, student count, the see-all link, then both
        // students.
        assertTrue(shown, shown.contains("七年级1班\n班级码\nQ7B1K3\n老师（1人）\n王芳\n学生（2人）\n查看全部\n李明\n陈静\n"));

        Screens.tap(info, "tv_class_student_more");
        Activity members = Screens.next();
        Screens.idle(1000);
        shown = Screens.texts(members);
        assertTrue(shown, shown.contains("班级成员：2人"));
        assertTrue(shown, shown.contains("李明") && shown.contains("陈静"));
    }

    @Test
    public void teacherAllowsSelfQuitAndAStudentThenLeavesTheClass() {
        Activity settings = classSettings("wangfang", "七年级1班");
        Checkable selfQuit = (Checkable) Screens.view(settings, "sb_allow_exit");
        assertFalse(selfQuit.isChecked());
        // The store's setting array holds self-join at index 0 and self-quit at index 1, with 0
        // meaning allowed, so turning self-quit on writes 0 at index 1.
        Screens.tap(settings, "sb_allow_exit");
        Screens.idle(1000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyEndpoints.classSetting(StubBackend.store(), "301")[1]);
        // Clearing the session lets the next classSettings call log in as the student.
        ViewUtils.clearLoginInfo();

        try {
            Activity student = classSettings("chenjing", "七年级1班");
            assertTrue(Screens.view(student, "btn_leave_class").isEnabled());
            Screens.tap(student, "btn_leave_class");
            assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("确定要退出【七年级1班】吗？"));
            confirmDialog();
            assertTrue(ShadowToast.showedToast("退班成功"));
            assertFalse(StubBackend.store().clazz("301").studentIds.contains("10003"));
            // After leaving the class, the student is sent to the main screen.
            assertEquals(MainActivity.class.getName(), nextActivity());
        } finally {
            // The student is put back into the class whatever the assertions did, since leaving
            // removed them from the seeded list.
            StubBackend.store().clazz("301").studentIds.add("10003");
        }

        // and off again
        ViewUtils.clearLoginInfo();
        settings = classSettings("wangfang", "七年级1班");
        // The teacher's switch now reads on from the server, and turning it off writes 1 back,
        // which restores the seed.
        assertTrue(((Checkable) Screens.view(settings, "sb_allow_exit")).isChecked());
        Screens.tap(settings, "sb_allow_exit");
        Screens.idle(1000);
        assertEquals(1, MyEndpoints.classSetting(StubBackend.store(), "301")[1]);
    }

    @Test
    public void aSettingChangedMeanwhileElsewhereIsRefusedAndItsSwitchFlipsBack() {
        Activity settings = classSettings("wangfang", "七年级1班");
        Intent same = new Intent(ApplicationProvider.getApplicationContext(), ClassSettingActivity.class)
                .putExtra("extra_data_1", "301").putExtra("extra_data_2", "七年级1班");
        // A second settings screen for the same class is started directly with the id and name
        // extras, so it loads the setting before the first screen changes it.
        Activity stale = Screens.start(ClassSettingActivity.class, same);
        Screens.idle(1000);

        Screens.tap(settings, "sb_allow_add");
        Screens.idle(1000);
        // The first screen turns self-join off, which writes 1 at index 0.
        assertEquals(1, MyEndpoints.classSetting(StubBackend.store(), "301")[0]);

        Checkable staleSwitch = (Checkable) Screens.view(stale, "sb_allow_add");
        // The stale switch still shows on, so its tap asks for the old change. The server refuses
        // it with a toast saying the settings were modified, the switch flips back to checked and
        // the store keeps 1.
        Screens.tap(stale, "sb_allow_add");
        Screens.idle(1000);
        assertEquals("班级设置已被修改，请刷新后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(staleSwitch.isChecked());
        assertEquals(1, MyEndpoints.classSetting(StubBackend.store(), "301")[0]);

        // The first screen turns self-join back on, leaving the seed as it was.
        Screens.tap(settings, "sb_allow_add");
        Screens.idle(1000);
        assertEquals(0, MyEndpoints.classSetting(StubBackend.store(), "301")[0]);
    }

    @Test
    public void studentJoinsAClassByItsCode() {
        Activity main = Screens.home("liming");
        Activity join = route(main, "join_class", "classCode", "Q7B2P8");
        // The join page shows the class name and code. Joining the empty class makes 10001 its
        // only student and returns to the main screen.
        assertTrue(Screens.texts(join), Screens.texts(join).contains("七年级2班\nQ7B2P8\n"));
        try {
            assertTrue(Screens.view(join, "tv_join_class").isEnabled());
            Screens.tap(join, "tv_join_class");
            Screens.idle(1000);
            assertTrue(ShadowToast.showedToast("加入班级成功"));
            assertEquals(List.of("10001"), StubBackend.store().clazz("303").studentIds);
            assertEquals(MainActivity.class.getName(), nextActivity());
        } finally {
            // The student is taken out again so the class is empty for later tests.
            StubBackend.store().clazz("303").studentIds.remove("10001");
        }
    }

    @Test
    public void joiningRefusesAWrongCodeAnotherSchoolsClassAndAClassAlreadyJoined() {
        Activity main = Screens.home("liming");
        Activity join = route(main, "join_class", "classCode", "ZZZ999");
        // An unknown code brings a dialog whose confirm button closes the join page.
        assertEquals("班级码不存在，请核对后重新输入",
                ((TextView) Screens.view(Screens.dialog().getWindow().getDecorView(), "tv_content")).getText().toString());
        confirmDialog();
        assertTrue(join.isFinishing());

        route(main, "join_class", "classCode", "S8B2M5");
        // A class of another school is refused with a toast as soon as the page is routed to; no
        // join tap is made.
        assertTrue(ShadowToast.showedToast("不能查看其他学校的班级"));

        join = route(main, "join_class", "classCode", "Q7B1K3");
        // Joining a class already held is refused, the student list stays as seeded and the user
        // goes back to the main screen.
        Screens.tap(join, "tv_join_class");
        Screens.idle(1000);
        assertTrue(ShadowToast.showedToast("你已经在该班级中了"));
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertEquals(List.of("10001", "10003"), StubBackend.store().clazz("301").studentIds);
    }

    @Test
    public void teacherJoinsAnotherClassFromTheSchoolsClassList() {
        Screens.view(meTab("wangfang"), "csiv_my_class").performClick();
        Activity classes = Screens.next();
        Screens.idle(1000);
        // A teacher joins from the school's class list. The join adds 10002 as a teacher of class
        // 303 and returns to the class list rather than the main screen.
        Screens.tap(classes, "tv_join_class");
        Activity school = Screens.next();
        assertTrue(school instanceof TotalClassesListActivity);
        Screens.idle(1000);
        tapText(school, "七年级2班");
        Activity join = Screens.next();
        Screens.idle(1000);
        try {
            Screens.tap(join, "tv_join_class");
            Screens.idle(1000);
            assertEquals(List.of("10002"), StubBackend.store().clazz("303").teacherIds);
            assertEquals(MyClassActivity.class.getName(), nextActivity());
        } finally {
            StubBackend.store().clazz("303").teacherIds.remove("10002");
        }
    }

    @Test
    public void studentWithoutAClassPicksOneFromTheSchoolsListAndJoinsIt() {
        // The student is first removed from the seeded class, so the class list shows the empty
        // state; finally undoes both the join and the removal.
        StubBackend.store().clazz("301").studentIds.remove("10003");
        try {
            Screens.view(meTab("chenjing"), "csiv_my_class").performClick();
            Activity classes = Screens.next();
            Screens.idle(1000);
            assertTrue(Screens.texts(classes), Screens.texts(classes).contains("你还没有加入班级"));
            // The empty state's button opens the school's class list.
            Screens.tap(classes, "btn_layout");
            Activity school = Screens.next();
            Screens.idle(1000);
            tapText(school, "七年级2班");
            Activity join = Screens.next();
            Screens.idle(1000);
            assertTrue(Screens.view(join, "tv_join_class").isEnabled());
            Screens.tap(join, "tv_join_class");
            Screens.idle(1000);
            assertEquals(List.of("10003"), StubBackend.store().clazz("303").studentIds);
            assertEquals(MyClassActivity.class.getName(), nextActivity());
        } finally {
            StubBackend.store().clazz("303").studentIds.remove("10003");
            StubBackend.store().clazz("301").studentIds.add("10003");
        }
    }

    @Test
    public void termReportListsTheNewestTermFirstAndOpensItsReport() {
        Screens.view(meTab("liming"), "csiv_school_report").performClick();
        Activity report = Screens.next();
        Screens.idle(1000);
        String shown = Screens.texts(report);
        // the term begun in autumn, scored as its report weighs it (34.5), then the spring before
        int autumn = shown.indexOf("秋季学期");
        int spring = shown.indexOf("春季学期");
        // Requiring autumn > 0 proves the title was found. The score is then searched only between
        // the two titles, so it belongs to the autumn term.
        assertTrue(shown, autumn > 0 && spring > autumn);
        assertTrue(shown, shown.substring(autumn, spring).contains("\n34.5\n"));

        // Tapping the score opens the student report, with the report id, the user id and the
        // class id as extras 1 to 3.
        tapText(report, "34.5");
        Intent next = Screens.nextIntent();
        assertEquals(StudentReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-6f1c2a10001", next.getStringExtra("extra_data_1"));
        assertEquals("10001", next.getStringExtra("extra_data_2"));
        assertEquals("301", next.getStringExtra("extra_data_3"));
    }

    @Test
    public void termReportOfAStudentWithoutClassesShowsTheEmptyState() {
        // With the only class membership removed, the report page shows its empty state; finally
        // restores the membership.
        StubBackend.store().clazz("301").studentIds.remove("10003");
        try {
            Screens.view(meTab("chenjing"), "csiv_school_report").performClick();
            Activity report = Screens.next();
            Screens.idle(1000);
            assertTrue(Screens.texts(report), Screens.texts(report).contains("暂无成绩单"));
        } finally {
            StubBackend.store().clazz("301").studentIds.add("10003");
        }
    }
}

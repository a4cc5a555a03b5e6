/*
 * Checks the Me tab of the main screen under Robolectric against the stub backend. Each test signs
 * in by login, taps the last bottom-navigation tab and takes the view of the MyFragment that is
 * not hidden. It then compares the tab's visible text, line by line, and records which activity
 * each item's tap starts. The static clock carries one test's final uptime into the next test's
 * start, so routes and taps are not dropped as repeats. The after-method also signs out and sets
 * both students' study cards back to 0, so a test has a card only if it grants one.
 */
package cn.alnora.my.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.alnora.classactivity.mvvm.view.activity.MyActivitiesListActivity;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity;
import cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDetailActivity;
import cn.alnora.my.mvvm.view.activity.MyClassActivity;
import cn.alnora.my.mvvm.view.activity.MyReportActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The Me tab: the header and the items by role, the study card state, the links. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Time on a phone goes on from one test to the next, while Robolectric starts each test's
     * clock anew: the router and the save buttons (ClickUtils) drop a route or a tap repeated
     * within a second of the last one by that clock.
     */
    private static long clock;

    @Before
    public void timeGoesOn() {
        // Advances by the last test's final uptime plus 2000 ms, so the fresh clock stands more
        // than a second past anything the last test saw. For example, a test that ended at 7300 ms
        // makes the next one start at 9300 ms or later, outside the one-second repeat window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock + 2000));
    }

    @After
    public void signOut() {
        // This is read first, while the clock still holds this test's time; the next test's
        // before-method adds it on.
        clock = SystemClock.uptimeMillis();
        // Clears the stored login so the next meTab call signs in from scratch rather than reusing
        // this test's user.
        ViewUtils.clearLoginInfo();
        // The card reset happens after every test, so a card granted here cannot leak into a test
        // that expects the no-card path, as the second test does on its first pass.
        StubBackend.store().grantStudyCard("10001", 0);
        StubBackend.store().grantStudyCard("10003", 0);
    }

    /** Signs in, opens the main screen and taps the Me tab (the last one): its view. */
    private static View meTab(String login) {
        Activity main = Screens.home(login);
        ViewGroup tabs = (ViewGroup) Screens.view(main, "bnv_bottom");
        // The Me tab is reached by position, the last child of the bottom navigation, not by id.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Gives the tab's fragment time to load its data before the caller reads texts from it.
        Screens.idle(1000);
        // The manager can hold fragments of several tabs at once, and only the one not hidden is
        // the tab on screen.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment && !f.isHidden()) {
                return f.getView();
            }
        }
        // This is reached when no shown MyFragment exists, for example when the tap did not switch
        // tabs.
        throw new AssertionError("the Me tab is not shown");
    }

    private static String tapAndGetNext(View root, String idName) {
        Screens.view(root, idName).performClick();
        Intent next = Screens.nextIntent();
        // Gives null when the tap started nothing, so a caller's assertEquals fails with a message
        // instead of a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void studentSeesHerNameHerItemsAndTheEndOfHerStudyCard() {
        // Ten days after the store's own now; the same value is both granted and formatted as the
        // expected expiry text.
        long end = StubBackend.store().now() + 10 * Store.DAY;
        StubBackend.store().grantStudyCard("10001", end);
        View me = meTab("liming");

        String shown = Screens.texts(me);
        // A prefix check, so the whole order of lines counts: name, class, report, card with its
        // yyyy-MM-dd expiry in the default time zone, then introduction and FAQ.
        assertTrue(shown, shown.startsWith("李明\n我的班级\n我的成绩单\n学习卡\n有效期至："
                + new SimpleDateFormat("yyyy-MM-dd").format(end) + "\n体系说明\n常见问题\n"));
        // The class-activity entry belongs to the teacher's layout and must not appear here.
        assertFalse(shown, shown.contains("班级活动"));
        assertEquals(StudentStudyCardDetailActivity.class.getName(), tapAndGetNext(me, "csiv_study_card"));
    }

    @Test
    public void studyCardEntryLeadsToTheDescriptionWithoutACardAndToTheDetailOnceOneExpired() {
        // The after-method left this student with card 0, so the entry shows no expiry line and
        // leads to the description.
        View me = meTab("chenjing");
        assertTrue(Screens.texts(me).contains("学习卡\n体系说明\n"));
        assertEquals(StudentStudyCardDescActivity.class.getName(), tapAndGetNext(me, "csiv_study_card"));

        // Signing out and re-entering makes the tab load the new card state instead of the one
        // already shown.
        ViewUtils.clearLoginInfo();
        // Expired one day before the store's now; an expired card still counts as a card for where
        // the entry leads.
        StubBackend.store().grantStudyCard("10003", StubBackend.store().now() - Store.DAY);
        me = meTab("chenjing");
        // An expired card shows no expiry line either: the card line is still followed directly by
        // the introduction.
        assertTrue(Screens.texts(me).contains("学习卡\n体系说明\n"));
        assertEquals(StudentStudyCardDetailActivity.class.getName(), tapAndGetNext(me, "csiv_study_card"));
    }

    @Test
    public void studentItemsOpenClassesReportIntroductionAndTheStudentFaq() {
        View me = meTab("liming");
        assertEquals(MyClassActivity.class.getName(), tapAndGetNext(me, "csiv_my_class"));
        assertEquals(MyReportActivity.class.getName(), tapAndGetNext(me, "csiv_school_report"));

        Screens.view(me, "csiv_system_dec").performClick();
        Intent intro = Screens.nextIntent();
        assertEquals(CommonWebViewActivity.class.getName(), intro.getComponent().getClassName());
        // The web page's address travels in the webview_url extra of the common web view.
        assertEquals("https://learning.example/v2/h5/txsm/index.html", intro.getStringExtra("webview_url"));
        Screens.view(me, "csiv_common_problem").performClick();
        assertEquals("https://learning.example/v2/h5/app/help/stufaq.html", Screens.nextIntent().getStringExtra("webview_url"));
    }

    @Test
    public void teacherGetsClassActivitiesInsteadOfTheStudentItems() {
        View me = meTab("wangfang");
        // Exact equality: the teacher's tab holds only these four lines, with no report, card,
        // introduction or FAQ.
        assertEquals("王芳\n我的班级\n班级活动\n个人中心\n", Screens.texts(me));

        Screens.view(me, "csiv_common_class_activity").performClick();
        Intent activities = Screens.nextIntent();
        assertEquals(MyActivitiesListActivity.class.getName(), activities.getComponent().getClassName());
        // The list is started with typeFrom 1; without the extra the assertion would read the
        // default 0 and fail.
        assertEquals(1, activities.getIntExtra("typeFrom", 0));
    }
}

/*
 * Drives a class's term screens through the stub backend under Robolectric and checks what they
 * show and save. Each test reaches the current term screen from the home tab through the class
 * workspace's menu. From there it taps rows, sets dates in the picker dialog and reads texts,
 * toasts and dialogs, then checks the home tab for the saved result. Every expected date is a day
 * start at some offset from the store's clock, so expectations move with that clock. One test
 * pushes the clock 121 days on, and restore puts the clock and the class data back for the next
 * test.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.mvvm.view.fragment.ClassStudyResultFragmentTest;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A class's terms: the current term screen, moving its dates, archiving it once it has
 * ended, creating the next one, the history of terms.
 */
@RunWith(RobolectricTestRunner.class)
public class TermSettingActivityTest {
    /**
     * Store shared with the stub backend. Its clock and class data outlive a single test, so
     * anything a test changes here must be undone in restore.
     */
    private final Store store = StubBackend.store();

    /**
     * Reads the private static map by reflection (hence the null target) and empties it, so the
     * first tap of each test is not taken for a repeat.
     */
    @Before
    public void forgetTaps() throws Exception {
        // ClickUtils keeps its last tap times across tests, while each test restarts the clock
        Field last = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
    }

    /**
     * Undoes the changes tests make to the shared store (the moved clock and the extra teacher on
     * class 303) and clears the login info that ViewUtils keeps.
     */
    @After
    public void restore() {
        store.setClock(Clock.systemDefaultZone());
        store.clazz("303").teacherIds.remove("10002");
        ViewUtils.clearLoginInfo();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text exactly, or null. contentEquals compares the characters, so styled text matches
     * too.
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

    /**
     * Visible text usually sits inside a clickable row, so the loop climbs parents until it
     * reaches a view that has a click listener and clicks that view.
     */
    private static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no text " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The class's current term screen, from the menu of its workspace. */
    private static Activity currentTerm(String className) {
        // Goes through the workspace menu item of that label and requires the started screen to be
        // the current term screen.
        Activity term = ClassStudyResultFragmentTest.workspaceMenu(ClassStudyResultFragmentTest.workspace(className), "学期设置");
        assertTrue(term instanceof CurrentTermActivity);
        return term;
    }

    /**
     * Starts a new instance of the same screen with the same intent, so it loads again from the
     * store and shows what was saved.
     */
    private static Activity again(Activity screen) {
        Activity again = Screens.start(screen.getClass(), screen.getIntent());
        Screens.idle(1000);
        return again;
    }

    /**
     * Taps the view with that id, takes the activity it started, and idles so that screen has
     * loaded its data before it is read.
     */
    private static Activity open(Activity from, String id) {
        Screens.tap(from, id);
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    /**
     * Formats the start of the day offset days from the store's clock. For example, day(-60,
     * "yyyy-MM-dd") is the current term's start date.
     */
    private String day(int offset, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(store.dayStart(offset)));
    }

    /**
     * The same day start as a Calendar, for setting the picker wheels.
     */
    private Calendar date(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(store.dayStart(dayOffset));
        return c;
    }

    /**
     * Taps the date row, sets the picker's year, month and day wheels to the date (as setValue
     * does, with no change event: OK takes what the wheels show), presses OK.
     */
    private static void pickDate(Activity activity, String rowId, Calendar date) {
        Screens.tap(activity, rowId);
        View picker = Screens.dialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        // Wheels are matched by order of discovery (year, month, day). Calendar.MONTH is
        // zero-based, so January sets the month wheel to 0.
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        for (int i = 0; i < fields.length; i++) {
            wheels.get(i).setValue(date.get(fields[i]));
        }
        picker.findViewWithTag("submit").performClick();
    }

    /**
     * Adds the NumberPickers in layout order and never looks inside a picker itself, so one date
     * dialog gives exactly its three wheels.
     */
    private static void collectWheels(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    @Test
    public void teacherMovesTheEndOfTheCurrentTerm() throws Exception {
        Activity term = currentTerm("七年级1班");
        assertTrue(Screens.texts(term).contains("修改当前学期"));
        // tv_manage is the archive button. Its enabled state shows whether the term has ended.
        assertFalse("the term has not ended: nothing to archive", Screens.view(term, "tv_manage").isEnabled());

        Activity setting = open(term, "csiv_set_current_term");
        assertTrue(setting instanceof TermSettingActivity);
        String shown = Screens.texts(setting);
        // The term began 60 days ago and ends 120 days from now, and the settings screen shows
        // both dates in this order.
        assertTrue(shown, shown.contains("开始日期\n" + day(-60, "yyyy-MM-dd") + "\n结束日期\n" + day(120, "yyyy-MM-dd") + "\n"));
        // A published task ends 7 days from now, which is the earliest end the term may be given.
        assertTrue(shown, shown.contains("已发布任务的最晚结束时间：" + day(7, "yyyy-MM-dd")));

        // the 1st of the next month: another month and (unless the end is on a 1st) another day
        Calendar end = date(120);
        // Example: if day 120 is the 17th of a 30-day month, moved = 120 + 30 - 17 + 1 = 134,
        // which is the 1st of the next month.
        int moved = 120 + end.getActualMaximum(Calendar.DAY_OF_MONTH) - end.get(Calendar.DAY_OF_MONTH) + 1;
        pickDate(setting, "csiv_term_end_time", date(moved));
        assertTrue(Screens.texts(setting).contains("结束日期\n" + day(moved, "yyyy-MM-dd") + "\n"));
        // Saves, then idles so the request and its toast finish before the check.
        Screens.tap(setting, "tv_confirm");
        Screens.idle(1000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // the class's term on the home tab ends on the new day
        Activity main = Screens.home("wangfang");
        // The first row of the home list is this class's row.
        String row = Screens.texts(((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0));
        assertTrue(row, row.contains("学期：" + day(-60, "yyyy.MM.dd") + "-" + day(moved, "yyyy.MM.dd")));
    }

    @Test
    public void aTermEndingBeforeItsPublishedTasksIsRefused() throws Exception {
        Activity setting = open(currentTerm("七年级1班"), "csiv_set_current_term");
        // Day 3 falls before the task that ends on day 7, so the save must be refused.
        pickDate(setting, "csiv_term_end_time", date(3));
        Screens.tap(setting, "tv_confirm");
        Screens.idle(1000);
        Dialog refusal = Screens.dialog();
        assertNotNull(refusal);
        assertTrue(Screens.texts(refusal.getWindow().getDecorView()).contains("学期结束时间不能早于已发布任务的结束时间"));
        // 我知道了 leaves the screen usable: the spinner is gone with it
        tapText(refusal.getWindow().getDecorView(), "我知道了");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        Activity main = Screens.home("wangfang");
        String row = Screens.texts(((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0));
        // The home row must not end on day 3, which shows the refused end was never stored.
        assertFalse(row, row.contains("-" + day(3, "yyyy.MM.dd")));
    }

    @Test
    public void anEndedTermIsArchivedAndTheNextOneCreated() throws Exception {
        // the teacher also teaches class 303, whose term is the school's (her home lists it)
        store.clazz("303").teacherIds.add("10002");
        Screens.home("wangfang");
        // 121 days later that term has ended
        store.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(121)));
        // With the clock moved, the term that ran from day -60 to day 120 ended yesterday.
        Activity term = currentTerm("七年级2班");
        View archive = Screens.view(term, "tv_manage");
        assertEquals("归档当前学期", ((TextView) archive).getText().toString());
        // Unlike in the first test, archiving is offered now that the term has ended.
        assertTrue(archive.isEnabled());
        archive.performClick();
        Dialog confirm = Screens.dialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("归档后本学期将结束，不能再发布任务，确定归档吗？"));
        tapText(confirm.getWindow().getDecorView(), "确定");
        Screens.idle(1000);
        assertEquals("归档成功", ShadowToast.getTextOfLatestToast());

        // no current term now: the class, opened from the home tab again, offers a new one, the year's
        // second after the school's autumn term
        term = currentTerm("七年级2班");
        assertEquals("新建学期", ((TextView) Screens.view(term, "tv_manage")).getText().toString());
        Activity create = open(term, "tv_manage");
        assertTrue(Screens.texts(create).contains("学年第2学期"));
        // Creating stays disabled until both dates are picked.
        assertFalse(Screens.view(create, "tv_confirm").isEnabled());
        pickDate(create, "csiv_term_start_time", date(2));
        pickDate(create, "csiv_term_end_time", date(150));
        Screens.tap(create, "tv_confirm");
        Screens.idle(1000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String home = Screens.texts(Screens.view(Screens.home("wangfang"), "rv_teacher_index"));
        assertTrue(home, home.contains("学期：" + day(2, "yyyy.MM.dd") + "-" + day(150, "yyyy.MM.dd")));

        // Reopens the term screen, which now finds the new term and offers to change it.
        term = again(term);
        assertTrue(Screens.texts(term).contains("修改当前学期"));
        // The title's right button leads to the list of past terms.
        Activity history = open(term, "base_fl_custom_title_right_one");
        assertTrue(history instanceof TermHistoryActivity);
        String shown = Screens.texts(Screens.view(history, "rv_list"));
        // (the clock is 121 days on: the archived term began 181 days ago and ended yesterday)
        assertTrue(shown, shown.contains("学年第1学期\n开始时间：" + day(-181, "yyyy-MM-dd") + "\n结束时间：" + day(-1, "yyyy-MM-dd")));
    }
}

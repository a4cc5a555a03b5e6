/*
 * Robolectric tests of a teacher, wangfang, working in class 七年级1班 against the stub backend's
 * Store. They check the term on the results tab, the report card ranked by score and its Excel
 * export read back with jxl, and the score spread. They also edit score rules in child screens,
 * whose results are handed back by hand, then save the rules with their check that the parts add
 * up to 100 and sync them to another class. Finally they set the class course's dates on the
 * performance page through a date-picker dialog. Expected dates come from store.dayStart offsets,
 * so they follow the stub's clock. One test measures PieChartView alone.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.mvvm.view.activity.ChooseSyncClassActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ClassPerformanceActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.SchoolReportActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ScoreSpreadActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ScoreStatisticRuleActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.StatisticRuleSettingActivity;
import cn.alnora.learning.teacher.mvvm.view.weight.PieChartView;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A class's results (and the class course's dates from its score page): the
 * term's report card and its Excel export, the score distribution, the score rules and their
 * sync to another class, the class performance page of the workspace.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassStudyResultFragmentTest {
    /**
     * Tests change this shared Store, such as adding the teacher to class 303, so restore must
     * undo each change.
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
        // Only the sync test adds 10002, so in the other tests this removal finds nothing to
        // remove.
        store.clazz("303").teacherIds.remove("10002");
        ViewUtils.clearLoginInfo();
    }

    private static View withText(View root, String text) {
        // Needs the whole text to match exactly, and returns the first match in depth-first order.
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
        // Climbs to the nearest ancestor with a click listener, because rows take the tap rather
        // than their text views.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The workspace of the teacher's class, from its row on the home tab. */
    public static Activity workspace(String className) {
        Activity main = Screens.home("wangfang");
        // The home tab's teacher list has one row per class, found by the class name.
        tapText(Screens.view(main, "rv_teacher_index"), className);
        Activity workspace = Screens.next();
        Screens.idle(1000);
        return workspace;
    }

    /** The class's results: the workspace's 成绩管理 tab. */
    private static Activity results() {
        Activity workspace = workspace("七年级1班");
        // The workspace tab "成绩管理" ("score management") holds the class's results.
        tapText(Screens.view(workspace, "bnv_bottom"), "成绩管理");
        Screens.idle(1500);
        return workspace;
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

    private static String list(Activity activity) {
        return Screens.texts(Screens.view(activity, "rv_list"));
    }

    private String day(int offset, String pattern) {
        // Formats the start of the day that is offset days from the store's today. For example,
        // day(-60, "yyyy") is the year the current term began.
        return new SimpleDateFormat(pattern).format(new Date(store.dayStart(offset)));
    }

    /** The screen that started the finished one for a result gets it. */
    private static void returnTo(Activity caller, Activity finished) {
        // receiveResult hands the finished screen's result code and data to the caller, matched by
        // the intent that started it. Asserting isFinishing first fails early if the screen
        // refused its input and stayed open.
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static String dialogText() {
        Dialog dialog = Screens.dialog();
        assertNotNull(dialog);
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void theTermsReportCardIsExportedToExcelAndItsScoresSpread() throws Exception {
        Activity host = results();
        String year = day(-60, "yyyy");
        // The term ran from day -60 to day 120, so the year selector shows the year of its start.
        assertEquals(year, text(host, "tv_year_selector"));
        assertEquals("第2学期", text(host, "tv_term_selector"));
        assertEquals(year + "学年第2学期  (" + day(-60, "yyyy-MM-dd") + "-" + day(120, "yyyy-MM-dd") + ")", text(host, "tv_term_name"));
        assertEquals(View.VISIBLE, Screens.view(host, "ll_have_report").getVisibility());

        Activity report = open(host, "iv_school_report");
        assertTrue(report instanceof SchoolReportActivity);
        // highest score first
        assertEquals("共2名学生\n排序\n陈静\n20240702\n9.3\n李明\n20240701\n8.7\n", list(report));
        // The export writes to shared storage, so both storage permissions are granted before
        // bt_bottom is tapped.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Screens.tap(report, "bt_bottom");
        Screens.idle(1000);
        List<File> sheets = new ArrayList<>();
        // Export files are named with the class, year, term and a last part. Exactly one match is
        // expected.
        for (File f : new File(FileUtils.getStorageDir()).listFiles()) {
            if (f.getName().startsWith("七年级1班_" + year + "_第2学期_") && f.getName().endsWith(".xls")) {
                sheets.add(f);
            }
        }
        assertEquals(1, sheets.size());
        Workbook book = Workbook.getWorkbook(sheets.get(0));
        Sheet sheet = book.getSheet(0);
        // jxl's getCell takes column then row. Row 0 is the header, and rows 1 and 2 follow the
        // same highest-first order as the list.
        assertEquals(List.of("姓名", "学号", "成绩"), List.of(sheet.getCell(0, 0).getContents(), sheet.getCell(1, 0).getContents(), sheet.getCell(2, 0).getContents()));
        assertEquals(List.of("陈静", "20240702", "9.3"), List.of(sheet.getCell(0, 1).getContents(), sheet.getCell(1, 1).getContents(), sheet.getCell(2, 1).getContents()));
        assertEquals(List.of("李明", "20240701", "8.7"), List.of(sheet.getCell(0, 2).getContents(), sheet.getCell(1, 2).getContents(), sheet.getCell(2, 2).getContents()));
        book.close();

        Activity spread = open(host, "iv_result_spread");
        assertTrue(spread instanceof ScoreSpreadActivity);
        // the lowest scores, numbered from 1
        assertEquals("待提高的学生\n1\n李明\n8.7分\n2\n陈静\n9.3分\n", list(spread));
    }

    @Test
    public void aRingChartLaidOutBeforeItsSlicesComeIsMeasuredAgainWithThem() {
        // The chart is first measured and laid out with no slices, which clears its layout
        // request.
        PieChartView pie = new PieChartView(ApplicationProvider.getApplicationContext());
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        pie.measure(size, size);
        pie.layout(0, 0, 400, 400);
        assertFalse(pie.isLayoutRequested());

        // Setting slices on an already laid-out chart must request layout again, and measuring
        // with the slice present must not throw.
        pie.setPieDataList(new ArrayList<>(List.of(new PieChartView.PieSlice("<60%", 100, android.R.color.black, 90))));
        assertTrue(pie.isLayoutRequested());
        pie.measure(size, size);
    }

    @Test
    public void aChangedScoreRuleIsKeptAndSyncedToAnotherClass() {
        // the teacher also teaches class 303, whose term is the school's (her home lists it)
        store.clazz("303").teacherIds.add("10002");
        Activity host = results();
        Activity rules = open(host, "rl_statistic_rule");
        assertTrue(rules instanceof ScoreStatisticRuleActivity);
        String shown = Screens.texts(rules);
        // Default rules count course tasks at 40% and training tasks at 30%, with 10 hours of self
        // study for full marks.
        assertTrue(shown, shown.contains("课程任务成绩占比40%") && shown.contains("训练任务成绩占比30%"));
        assertEquals("学习10小时即为满分", text(rules, "tv_study_myself_content"));

        Activity self = open(rules, "rl_study_myself");
        assertTrue(self instanceof StatisticRuleSettingActivity);
        // Changing 10 to 20 hours and tapping the title's complete button closes the screen. Its
        // result is then handed back so the rules screen shows 20.
        Screens.type(self, "et_content", "20");
        Screens.tap(self, "base_fl_custom_title_right_one");
        returnTo(rules, self);
        assertEquals("学习20小时即为满分", text(rules, "tv_study_myself_content"));

        Screens.tap(rules, "bt_bottom_save");
        Screens.idle(1000);
        // Saving asks "rule changed, sync to other classes?". Tapping "同步" ("sync") opens the
        // class chooser.
        assertTrue(dialogText(), dialogText().contains("规则修改成功，是否同步到其他班级？"));
        tapText(Screens.dialog().getWindow().getDecorView(), "同步");
        Activity sync = Screens.next();
        assertTrue(sync instanceof ChooseSyncClassActivity);
        Screens.idle(500);
        // 七年级2班 is the only other class listed.
        assertEquals("七年级2班\n", list(sync));
        Screens.view(sync, "ll_checkbox").performClick();
        Screens.tap(sync, "bt_bottom");
        Screens.idle(1000);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());

        // both classes' rules now count 20 hours of self study as full marks
        for (String termId : List.of("301", "303")) {
            // putExtra changes the rules screen's own intent, so each pass replaces termId and
            // reopens the rules for that term.
            Activity again = Screens.start(ScoreStatisticRuleActivity.class, rules.getIntent().putExtra("termId", termId));
            Screens.idle(1000);
            assertEquals(termId, "学习20小时即为满分", text(again, "tv_study_myself_content"));
        }
    }

    @Test
    public void scoreRulesWhosePartsDoNotAddUpTo100AreNotSaved() {
        Activity rules = open(results(), "rl_statistic_rule");
        Activity course = open(rules, "csiv_course_percent");
        // 120 is refused with the toast that a single part must be between 0 and 100, and the
        // screen stays open. 50 is then accepted.
        Screens.type(course, "et_percent", "120");
        Screens.tap(course, "base_fl_custom_title_right_one");
        assertEquals("单项占比需在0到100之间", ShadowToast.getTextOfLatestToast());
        Screens.type(course, "et_percent", "50");
        Screens.tap(course, "base_fl_custom_title_right_one");
        returnTo(rules, course);
        assertTrue(Screens.texts(rules).contains("课程任务成绩占比50%"));

        // Traced: 50 + 30 + 10 + 10 + 10 = 110, so the save is refused. Reopening the rules still
        // shows 40%.
        Screens.tap(rules, "bt_bottom_save");
        Screens.idle(800);
        assertEquals("各项占比之和需为100", ShadowToast.getTextOfLatestToast());
        Activity again = Screens.start(ScoreStatisticRuleActivity.class, rules.getIntent());
        Screens.idle(1000);
        assertTrue(Screens.texts(again).contains("课程任务成绩占比40%"));
    }

    @Test
    public void theSelfStudyRuleCannotBeCompletedWithAFieldLeftEmpty() {
        Activity self = open(open(results(), "rl_statistic_rule"), "rl_study_myself");
        View complete = Screens.view(self, "base_fl_custom_title_right_one");
        // The complete button is disabled while either field is empty. Both orders of leaving one
        // empty are tried.
        Screens.type(self, "et_percent", "");
        Screens.type(self, "et_content", "20");
        assertFalse(complete.isEnabled());
        Screens.type(self, "et_percent", "10");
        Screens.type(self, "et_content", "");
        Screens.type(self, "et_percent", "15");
        assertFalse(complete.isEnabled());
    }

    /** Turns the picker's year, month and day wheels to the date and presses OK. */
    private static void pickDate(Calendar date) throws Exception {
        View picker = Screens.dialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        // The first three wheels, in tree order, are taken as year, month and day. Each gets the
        // raw Calendar value, so the month wheel gets Calendar's zero-based month.
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        // NumberPicker.setValue does not notify its listener. So the private listener is fetched
        // and called with the old and new values, as a user's scroll would do.
        Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        for (int i = 0; i < fields.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(date.get(fields[i]));
            ((NumberPicker.OnValueChangeListener) listener.get(wheel)).onValueChange(wheel, old, wheel.getValue());
        }
        // The picker's OK button is found by its tag "submit".
        picker.findViewWithTag("submit").performClick();
        Screens.idle(1000);
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private Calendar date(int offset) {
        Calendar c = Calendar.getInstance();
        // The calendar is set to the start of the store's day at that offset, in the default time
        // zone.
        c.setTimeInMillis(store.dayStart(offset));
        return c;
    }

    /** Opens the menu of the workspace (top right) and taps the item. */
    public static Activity workspaceMenu(Activity workspace, String item) {
        View menu = null;
        // The title's menu button is looked up in each visible fragment that has a view. The last
        // one found is used.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) workspace).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && !f.isHidden()) {
                menu = Screens.view(f.getView(), "base_fl_custom_title_right_one");
            }
        }
        menu.performClick();
        // The menu opens as a popup window, taken as the latest one the application shows.
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        Screens.idle(200);
        tapText(popup.getContentView(), item);
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    /** Class performance, from the menu of the class's workspace. */
    private static Activity performance() {
        // "课堂表现" means class performance.
        return workspaceMenu(workspace("七年级1班"), "课堂表现");
    }

    @Test
    public void classPerformanceShowsTheScoresAndMovesTheClassCoursesEnd() throws Exception {
        Activity performance = performance();
        assertTrue(performance instanceof ClassPerformanceActivity);
        assertEquals(day(-60, "yyyy.MM.dd"), text(performance, "tv_cycle_start"));
        assertEquals(day(120, "yyyy.MM.dd"), text(performance, "tv_cycle_end"));
        // The rule line lists the five default parts, which add up to 100.
        assertEquals("课程任务 40%  训练任务 30%  学习时长 10%  自主学习 10%  互动参与 10%", text(performance, "tv_score_rule"));
        assertTrue(list(performance).contains("陈静\n20240702\n9.3\n李明\n20240701\n8.7\n"));

        Screens.tap(performance, "tv_cycle_end");
        // Moving the end to day 150 is saved straight away with the toast "保存成功" ("saved").
        pickDate(date(150));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(day(150, "yyyy.MM.dd"), text(performance, "tv_cycle_end"));
        // the class's term on the home tab ends there too
        Activity main = Screens.home("wangfang");
        // The first row of the home list is this class, and its date range must now end on day
        // 150.
        String row = Screens.texts(((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0));
        assertTrue(row, row.contains("-" + day(150, "yyyy.MM.dd")));
    }

    @Test
    public void theClassCourseCannotStartAfterItsFirstTask() throws Exception {
        Activity performance = performance();
        Screens.tap(performance, "tv_cycle_start");
        // A start on day 0 is refused because the class's tasks start on day -2. The dialog names
        // that date and the start stays on day -60.
        pickDate(date(0));
        assertTrue(dialogText(), dialogText().contains(
                "您所设置的学期开始时间不能晚于训练题库、单元、实训计划开始时间，开始时间为" + day(-2, "yyyy-MM-dd")));
        assertEquals(day(-60, "yyyy.MM.dd"), text(performance, "tv_cycle_start"));
    }
}

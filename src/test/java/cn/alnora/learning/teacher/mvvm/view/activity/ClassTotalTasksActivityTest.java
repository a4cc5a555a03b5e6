/*
 * Drives a teacher's class workspace end to end against the stub backend's store. Each test signs
 * in, taps the first class row on the home tab, and then works the task list fragment, the bottom
 * bar, popups, dialogs and date wheels by walking real view trees. Text-search helpers find a view
 * by its exact text and climb to the nearest ancestor that takes clicks, so taps land where a
 * finger would. setUp clears tap throttling and snapshots the store's tasks. restore puts back the
 * tasks, the school's management mode and the login, so a test that adds, moves or deletes tasks
 * leaves nothing for the next one.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.mvvm.view.activity.CourseChannelListActivity;
import cn.alnora.course.mvvm.view.activity.CourseHomeDescActivity;
import cn.alnora.learning.teacher.mvvm.view.fragment.ClassAllTasksFragment;
import cn.alnora.learning.teacher.mvvm.view.fragment.ClassStudySituationFragment;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A class's workspace from the teacher's home: its tasks and study situation,
 * choosing what to publish, changing a deadline, deleting tasks, publishing a course.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ClassTotalTasksActivityTest {
    /**
     * The stub backend's store that the app's requests read and write; tests seed it and assert on
     * it directly.
     */
    private final Store store = StubBackend.store();
    /**
     * A copy of the store's task list, taken before each test and written back in restore.
     */
    private List<Store.Task> seededTasks;

    @Before
    public void setUp() throws Exception {
        // ClickUtils keeps its last tap times across tests, while each test restarts the clock
        Field last = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
        // a WebView allows the cookie sync manager on a phone; Robolectric wants it created
        CookieSyncManager.createInstance(ApplicationProvider.getApplicationContext());
        // This is a new list rather than the store's own, so adds and removes during the test
        // leave the snapshot unchanged.
        seededTasks = new ArrayList<>(store.tasks);
    }

    @After
    public void restore() {
        // Clearing and refilling keeps the same list object in the store instead of replacing it.
        store.tasks.clear();
        store.tasks.addAll(seededTasks);
        // One test sets this to 0 to lock publishing; 1 is the value the other tests run with.
        store.school("1").schMgtMode = 1;
        ViewUtils.clearLoginInfo();
    }

    /**
     * Searches depth first, in child order, for a TextView whose whole text equals the given text.
     * The first match wins, partial matches never count, and null means no view under root shows
     * the text.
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
     * Fails the test when the text is missing. Otherwise it clicks the text view itself or its
     * nearest ancestor that has a click listener.
     */
    private static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no text " + text, view);
        // Row text views usually have no listener of their own; the row or a container around it
        // holds the listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void tapPopup(String item) {
        // Robolectric keeps the latest popup window the application showed. The wait lets the
        // popup lay out before its content is searched.
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        Screens.idle(200);
        tapText(popup.getContentView(), item);
    }

    /** The class row on the home tab, tapped. */
    private static Activity workspace() {
        // Signs in as wangfang and opens whatever class is in the first row of the home list; the
        // first test asserts that this class is 301.
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity workspace = Screens.next();
        // One second of idle time lets the workspace's requests finish, so the task list is loaded
        // before it is read.
        Screens.idle(1000);
        return workspace;
    }

    private static View tasksView(Activity workspace) {
        // Scans the fragments attached to the workspace and returns the root view of the task list
        // fragment; the test fails if no such fragment is attached.
        for (Fragment f : ((FragmentActivity) workspace).getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassAllTasksFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no task list");
    }

    /** The task's row in the list. */
    private static View taskRow(Activity workspace, String name) {
        // Walks up from the task name to the direct child of rv_list, so ids looked up in the
        // returned view stay inside that one task's row.
        RecyclerView list = (RecyclerView) Screens.view(tasksView(workspace), "rv_list");
        View view = withText(list, name);
        assertNotNull("no task " + name, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void menu(Activity workspace, String item) {
        // The task list fragment's right-hand title button opens a popup menu, whose item is then
        // tapped by its text.
        Screens.view(tasksView(workspace), "base_fl_custom_title_right_one").performClick();
        tapPopup(item);
    }

    private static void publishButton(Activity workspace) {
        // The publish entry is the first child of the bottom bar's second item. In a normal school
        // it opens a popup of what can be published; in a locked school it opens a dialog.
        ViewGroup bar = (ViewGroup) Screens.view(workspace, "bnv_bottom");
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
    }

    private static String dialogText() {
        // Fails when no dialog is showing; otherwise it returns all the texts in the dialog's
        // window.
        Dialog dialog = Screens.dialog();
        assertNotNull(dialog);
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    private static String date(long millis, String pattern) {
        // Uses the JVM's default time zone, the same one that the tests' Calendar.getInstance
        // values use.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** A training task of class 301 (as the training module publishes them), started an hour ago. */
    private Store.Task training() {
        // The task is added straight to the store so the workspace finds it on its first load;
        // restore removes it again.
        Store.Task t = new Store.Task();
        t.id = "9001";
        t.name = "听力专项训练";
        t.type = 3;
        t.classId = "301";
        t.teacherId = "10002";
        t.courseId = "504";
        t.unitId = "5041";
        // Two card ids make the row read "2个训练".
        t.cardIds = new ArrayList<>(List.of("50411", "50412"));
        // The task started an hour ago, so it is already running when its deadline is edited.
        t.startTime = store.now() - 3600_000;
        // One millisecond before dayStart(9) is the last moment of the previous day, which matches
        // endDay 8. This is where the 23:59:59 that the deadline test keeps comes from.
        t.endTime = store.dayStart(9) - 1;
        t.endDay = 8;
        store.tasks.add(t);
        return t;
    }

    private Store.Task task(String id) {
        // Returns null when the store holds no task with this id; the deletion checks rely on
        // that.
        return store.tasks.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    /** Turns each wheel of the time picker to the date, as a finger would, and presses OK. */
    private static void pick(Calendar date) throws Exception {
        // Wheels are gathered in layout order and matched by index to the year, month, day, hour
        // and minute fields of the calendar.
        View picker = Screens.dialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        // NumberPicker.setValue does not notify its value change listener. The listener is
        // therefore read from its private field and called with the old and new values, as a
        // scroll would.
        Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        for (int i = 0; i < wheels.size(); i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(date.get(fields[i]));
            ((NumberPicker.OnValueChangeListener) listener.get(wheel)).onValueChange(wheel, old, wheel.getValue());
        }
        // The OK button is found by its "submit" tag. The wait lets the deadline request finish
        // before anything is asserted.
        picker.findViewWithTag("submit").performClick();
        Screens.idle(1000);
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        // A NumberPicker is collected without looking inside it, so only whole wheels end up in
        // the list.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    @Test
    public void workspaceShowsTheTermTasksTheStudySituationAndWhatCanBePublished() {
        Activity workspace = workspace();
        assertTrue(workspace instanceof ClassTotalTasksActivity);
        // The list text gives each row's texts in order: a class activity row, then the two course
        // tasks, each with its deadline and the two links every row carries.
        String tasks = Screens.texts(Screens.view(tasksView(workspace), "rv_list"));
        // Each deadline is one millisecond before a dayStart, so the date shown is the day that
        // ends at that moment, not the day dayStart points to.
        assertEquals("课堂活动\n小组讨论：周末计划\n七年级上册 Unit 2-跟读：课堂用语\n课程\n第二单元预习\n截止时间：" + date(store.dayStart(8) - 1, "yyyy.MM.dd") + "\n作答分析\n学习模式设定\n"
                + "课程\n第一单元课后练习\n截止时间：" + date(store.dayStart(6) - 1, "yyyy.MM.dd") + "\n作答分析\n学习模式设定\n", tasks);

        publishButton(workspace);
        tapPopup("课程");
        // The intent is checked without launching the channel list: the page title arrives in
        // extra_data_2 and the class bean in current_class.
        Intent channels = Screens.nextIntent();
        assertEquals(CourseChannelListActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals("发布课程", channels.getStringExtra("extra_data_2"));
        assertEquals("301", ((TeacherHomeItemBean) channels.getSerializableExtra("current_class")).classId);

        // Switching the bottom bar to the study situation tab shows that fragment, which loads a
        // report page for the class in a WebView.
        tapText(Screens.view(workspace, "bnv_bottom"), "班级学情");
        Screens.idle(1000);
        Fragment situation = ((FragmentActivity) workspace).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClassStudySituationFragment).findFirst().orElseThrow(AssertionError::new);
        assertFalse(situation.isHidden());
        // Robolectric's shadow WebView records the last URL passed to loadUrl, and that URL is all
        // that is checked; no page is rendered.
        WebView report = (WebView) findWebView(situation.getView());
        String url = shadowOf(report).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://report.example/") && url.contains("classId=301"));
    }

    private static View findWebView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSchoolManagedByItsAdministratorsLetsTeachersOnlyLook() {
        // 0 puts school 1 in the administrator-managed mode for this test only; restore sets it
        // back.
        store.school("1").schMgtMode = 0;
        Activity workspace = workspace();
        // In this mode the bottom bar is labelled for published tasks instead of for publishing.
        assertTrue(Screens.texts(Screens.view(workspace, "bnv_bottom")).contains("已发布的任务"));
        publishButton(workspace);
        assertTrue(dialogText().contains("贵校目前使用的校管模式，不能发布任务"));
        // Only the refusal dialog appears; no screen is started.
        assertNull(Screens.nextIntent());

        // The title menu still works in this mode and leads to class performance.
        menu(workspace, "课堂表现");
        assertEquals(ClassPerformanceActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void teacherMovesATrainingDeadline() throws Exception {
        Store.Task training = training();
        Activity workspace = workspace();
        View row = taskRow(workspace, "听力专项训练");
        // The row counts the task's two card ids as two trainings.
        assertTrue(Screens.texts(row).contains("2个训练"));

        // The new deadline is 18:30 on the day dayStart(5) points to.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(store.dayStart(5));
        end.set(Calendar.HOUR_OF_DAY, 18);
        end.set(Calendar.MINUTE, 30);
        // the picker has no wheel for seconds: those of the old deadline (23:59:59) stay
        end.set(Calendar.SECOND, 59);
        // Tapping this row's deadline text opens the date picker dialog.
        Screens.view(row, "tv_time").performClick();
        pick(end);

        assertEquals("截止时间设置成功", ShadowToast.getTextOfLatestToast());
        // The store holds the new end time to the millisecond, seconds included.
        assertEquals(end.getTimeInMillis(), training.endTime);
        assertTrue(Screens.texts(taskRow(workspace, "听力专项训练"))
                .contains("截止时间：" + date(end.getTimeInMillis(), "yyyy.MM.dd")));
    }

    @Test
    public void aDeadlineInThePastIsRefusedAndCourseDeadlinesAreNotEditable() throws Exception {
        Store.Task training = training();
        long end = training.endTime;
        Activity workspace = workspace();
        Calendar yesterday = Calendar.getInstance();
        // dayStart(-1) plus ten hours is ten o'clock on the day before, which has already passed,
        // so the app must refuse it.
        yesterday.setTimeInMillis(store.dayStart(-1) + 10 * 3600_000L);
        Screens.view(taskRow(workspace, "听力专项训练"), "tv_time").performClick();
        pick(yesterday);

        assertTrue(dialogText().contains("训练结束时间不得早于当前时间"));
        // The refused value never reaches the store.
        assertEquals(end, training.endTime);

        // a course runs until the term ends: its deadline opens no picker
        Dialog before = Screens.dialog();
        // The dialog captured before this tap is compared by identity, so any new dialog would
        // fail the check below.
        Screens.view(taskRow(workspace, "第一单元课后练习"), "tv_time").performClick();
        assertTrue(Screens.dialog() == before);
    }

    @Test
    public void teacherDeletesTasksAfterConfirmingAndIsWarnedOfStudentResults() {
        Activity workspace = workspace();
        menu(workspace, "管理发布");
        // in manage mode a tap on a row selects it
        taskRow(workspace, "第二单元预习").performClick();
        // A selected row activates its iv_selected mark, and the remove button shows how many rows
        // are selected.
        assertTrue(Screens.view(taskRow(workspace, "第二单元预习"), "iv_selected").isActivated());
        TextView remove = (TextView) Screens.view(tasksView(workspace), "tv_remove");
        assertEquals("移除(1)", remove.getText().toString());
        remove.performClick();
        Screens.idle(1000);
        // With a single task selected, the dialog names it and refers to it in the singular.
        assertTrue(dialogText(), dialogText().contains("确定删除“第二单元预习”吗？删除后学生将无法继续学习该任务"));
        tapText(Screens.dialog().getWindow().getDecorView(), "确定");
        Screens.idle(1000);
        // Confirming deletes task 702 from the store and its row from the list.
        assertNull(task("702"));
        assertNull(withText(Screens.view(tasksView(workspace), "rv_list"), "第二单元预习"));

        // a task students have worked on: the warning names it among the selected
        Screens.view(taskRow(workspace, "第一单元课后练习"), "iv_selected").performClick();
        remove.performClick();
        Screens.idle(1000);
        assertTrue(dialogText(), dialogText().contains("确定删除“第一单元课后练习”等任务吗？删除后学生将无法继续学习这些任务"));
        // The dialog is never confirmed here, so task 701 is still in the store.
        assertNotNull(task("701"));
    }

    @Test
    public void removingEveryTaskHidesTheManageBarAgain() {
        Activity workspace = workspace();
        // The manage bar is hidden by its bottom margin. The margin read before manage mode starts
        // is the hidden value compared at the end.
        View bar = Screens.view(tasksView(workspace), "fl_bottom_container");
        int hidden = ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin;
        menu(workspace, "管理发布");
        Screens.idle(500);
        taskRow(workspace, "第二单元预习").performClick();
        taskRow(workspace, "第一单元课后练习").performClick();
        Screens.view(tasksView(workspace), "tv_remove").performClick();
        Screens.idle(1000);
        tapText(Screens.dialog().getWindow().getDecorView(), "确定");
        Screens.idle(1000);
        // Once no tasks are left, the bar's margin returns to the hidden value.
        assertEquals(hidden, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin);
    }

    @Test
    public void teacherPublishesACourseToTheClass() {
        Activity workspace = workspace();
        publishButton(workspace);
        tapPopup("课程");
        Intent channels = Screens.nextIntent();
        // the course the teacher opened from the channel list
        Intent course = new Intent(workspace, CourseHomeDescActivity.class)
                .putExtra("extra_data_1", "503").putExtra("current_class", channels.getSerializableExtra("current_class"));
        // The course page is started directly, with course 503 and the class bean taken from the
        // channel list intent.
        Activity home = Screens.start(CourseHomeDescActivity.class, course);
        Screens.idle(1500);
        // tv_go leads to the task editor for this course.
        Screens.tap(home, "tv_go");
        Activity edit = Screens.next();
        assertTrue(edit instanceof CourseTaskEditActivity);
        Screens.idle(500);
        assertTrue(Screens.texts(edit).contains("英语口语情景对话"));
        // Publishing stays disabled until a target class is chosen.
        assertFalse(Screens.view(edit, "btn_publish").isEnabled());

        Screens.tap(edit, "csiv_publish_to");
        Activity choose = Screens.next();
        Screens.idle(1000);
        // The chooser lists only the current class, and that class is already selected.
        assertEquals("七年级1班\n当前班级\n", Screens.texts(Screens.view(choose, "rv_list")));
        assertEquals("已选1个班级", ((TextView) Screens.view(choose, "tv_select_class_count")).getText().toString());
        Screens.tap(choose, "tv_select_ready");
        ShadowActivity chooser = shadowOf(choose);
        // Robolectric does not hand an activity's result back to its caller, so the chooser's
        // result code and intent are delivered to the editor by hand.
        shadowOf(edit).receiveResult(choose.getIntent(), chooser.getResultCode(), chooser.getResultIntent());
        assertTrue(Screens.view(edit, "btn_publish").isEnabled());

        Screens.tap(edit, "btn_publish");
        Screens.idle(1000);
        assertTrue(dialogText().contains("发布成功"));
        // Exactly one task of course 503 reaches the store; it is for class 301 and carries all
        // three card ids.
        List<Store.Task> published = store.tasks.stream().filter(t -> "503".equals(t.courseId)).collect(Collectors.toList());
        assertEquals(1, published.size());
        Store.Task task = published.get(0);
        assertEquals("301", task.classId);
        assertEquals("英语口语情景对话", task.name);
        assertEquals(List.of("50311", "50312", "50313"), task.cardIds);

        // Returning home reloads the workspace's list, which then shows the published course.
        tapText(Screens.dialog().getWindow().getDecorView(), "返回首页");
        Screens.idle(1500);
        assertNotNull(withText(Screens.view(tasksView(workspace), "rv_list"), "英语口语情景对话"));
    }
}

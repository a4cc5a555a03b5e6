/*
 * End-to-end tests of publishing a training task. Each test signs in and picks trainings or a
 * plan. It then fills the edit form: a name, an end time set with the wheel picker, and classes
 * from a picker activity whose result is handed back by hand. Finally it confirms and checks the
 * toast and the tasks the stub store recorded. The store is shared across tests, so each test
 * looks up its tasks by a name no other test publishes. A clock shift before each test stops the
 * publish buttons' fast-tap guard from swallowing the first tap.
 */
package cn.alnora.training.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * A teacher publishes a training task: bank trainings from the Train tab, a plan from her
 * class page, and an end time after the class's term, which the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TrainingTaskEditActivityTest {
    /** The store's task types: a training, a training plan. */
    private static final int TRAINING = 3;
    private static final int PLAN = 8;
    /**
     * Number of tests started in this JVM, which sets how far the clock is moved before each one.
     */
    private static int testsStarted;

    /**
     * The publish buttons' fast-tap guard keeps the last tap's clock time for the whole process,
     * while the test clock starts again with each test: move it past the earlier tests' taps.
     */
    @Before
    public void laterThanEarlierTests() {
        // Test n starts n hours into its clock. For example, the second test taps at just past 2
        // h, later than the first test's taps at just past 1 h. This holds as long as no test
        // spends an hour of clock time.
        ShadowSystemClock.advanceBy(Duration.ofHours(++testsStarted));
    }

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** Runs the main looper while the server answers, until the condition holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier done) {
        // Unlike StubBackend.awaitMain, this gives up silently after 100 rounds and leaves the
        // assertions that follow to report the state.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.idle(100);
        }
    }

    /** The texts of the warning dialog showing now (the one with "我知道了"), or null. */
    private static String warning() {
        // With no dialog showing, the texts are empty, so the result is null.
        String texts = Screens.dialog() == null ? "" : Screens.texts(Screens.dialog().getWindow().getDecorView());
        return texts.contains("我知道了") ? texts : null;
    }

    private static String waitFor(View root, String text) {
        for (int i = 0; i < 100 && !Screens.texts(root).contains(text); i++) {
            Screens.idle(100);
        }
        return Screens.texts(root);
    }

    private static String texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    private static void tapText(View root, String text) {
        View view = Screens.text(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in:\n" + Screens.texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The page the list screen's pager shows. */
    private static View page(Activity activity) {
        ViewPager2 pager = (ViewPager2) Screens.view(activity, "view_pager2");
        Fragment page = null;
        for (int i = 0; i < 50 && (page == null || page.getView() == null); i++) {
            Screens.idle(100);
            page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        }
        return page.requireView();
    }

    /**
     * Depth-first in child order. pickEndTime relies on this order putting the year wheel at index
     * 0.
     */
    private static List<NumberPicker> wheels(View root) {
        List<NumberPicker> found = new ArrayList<>();
        if (root instanceof NumberPicker) {
            found.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * In the end-time picker (year, month, day, hour, minute wheels) turns one wheel a step later,
     * or the year to its last, and confirms.
     */
    private static void pickEndTime(Activity edit, boolean lastYear) {
        Screens.tap(edit, "csiv_task_end_time");
        View picker = Screens.dialog().getWindow().getDecorView();
        List<NumberPicker> wheels = wheels(picker);
        NumberPicker year = wheels.get(0);
        if (lastYear) {
            // The last year puts the end time past the class term, which is the case the server
            // refuses.
            year.setValue(year.getMaxValue());
        } else {
            // Tries day, month, hour, then minute, and steps up the first one not already at its
            // maximum. On the last day of a month, for example, the day wheel is at its maximum,
            // so the month moves up instead. If all four are at their maximum, nothing changes.
            for (int i : new int[]{2, 1, 3, 4}) {
                NumberPicker wheel = wheels.get(i);
                if (wheel.getValue() < wheel.getMaxValue()) {
                    wheel.setValue(wheel.getValue() + 1);
                    break;
                }
            }
        }
        // The confirm button is found by its "submit" tag, not by an id.
        picker.findViewWithTag("submit").performClick();
        Screens.idle(300);
    }

    /** Opens the class picker from the edit screen, once it lists the classes. */
    private static Activity openClassPicker(Activity edit) {
        Screens.tap(edit, "csiv_task_object");
        Activity select = Screens.next();
        waitFor(select.getWindow().getDecorView(), "七年级1班");
        return select;
    }

    /** Confirms the picker and hands its result back, parcelled as between two activities. */
    private static void confirmClasses(Activity edit, Activity select) {
        Screens.tap(select, "tv_publish");
        // Tapping confirm must finish the picker with its result set.
        assertTrue(select.isFinishing());
        Parcel parcel = Parcel.obtain();
        // The result goes through a parcel, as it would between two activities, so only what
        // survives parcelling reaches the edit screen.
        shadowOf(select).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // receiveResult uses the picker's starting intent to find the request code the edit screen
        // used, and delivers the copy as RESULT_OK.
        shadowOf(edit).receiveResult(select.getIntent(), Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        Screens.idle(300);
    }

    private static List<Store.Task> tasksNamed(String name) {
        // Filters the whole shared store by task name.
        return StubBackend.store().tasks.stream().filter(t -> t.name.equals(name)).collect(Collectors.toList());
    }

    private static String rightText(Activity activity, String itemId) {
        // Holds the item's label line and then its value, for example "发布对象\n1个班级\n".
        return Screens.texts(Screens.view(activity, itemId));
    }

    @Test
    public void aTeacherPublishesTwoBankTrainingsToHerClass() {
        Activity main = Screens.home("wangfang");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(2).performClick();
        waitFor(main.getWindow().getDecorView(), "为你推荐");
        Screens.tap(main, "cd_listening_container");
        Activity list = Screens.next();
        waitFor(page(list), "听时间");
        // btn turns the list into choose mode. The two taps select two trainings, and the choose
        // button shows the count.
        Screens.view(page(list), "btn").performClick();
        tapText(page(list), "听数字");
        tapText(page(list), "听时间");
        TextView choose = (TextView) Screens.view(page(list), "tv_publish");
        assertEquals("确定(2)", choose.getText().toString());
        choose.performClick();

        Activity edit = Screens.next();
        Screens.idle(300);
        assertTrue(texts(edit).contains("已选2个训练"));
        View publish = Screens.view(edit, "tv_publish");
        // Publishing stays disabled until name, end time and classes are all set. After name and
        // time it is still off.
        assertFalse(publish.isEnabled());
        Screens.type(edit, "csiv_task_name", "听力周练");
        pickEndTime(edit, false);
        // The end time as the form shows it, without the label line. It is kept to compare against
        // the summary and the stored task.
        String end = rightText(edit, "csiv_task_end_time").replace("截止时间\n", "").trim();
        assertFalse(publish.isEnabled());
        Activity select = openClassPicker(edit);
        tapText(select.getWindow().getDecorView(), "七年级1班");
        confirmClasses(edit, select);
        assertEquals("发布对象\n1个班级\n", rightText(edit, "csiv_task_object"));
        assertTrue(publish.isEnabled());
        publish.performClick();

        Activity confirm = Screens.next();
        Screens.idle(300);
        String summary = texts(confirm);
        assertTrue(summary, summary.contains("训练名称\n听力周练\n截止时间\n" + end + "\n发布对象\n1个班级\n训练数量\n2个训练\n"));
        Screens.tap(confirm, "bt_publish");
        // Waits for either outcome: the confirm screen finishes on success, or a warning dialog
        // appears on refusal.
        waitUntil(() -> confirm.isFinishing() || warning() != null);

        assertEquals("发布训练成功", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        List<Store.Task> tasks = tasksNamed("听力周练");
        assertEquals(1, tasks.size());
        Store.Task task = tasks.get(0);
        assertEquals(TRAINING, task.type);
        assertEquals("301", task.classId);
        assertEquals("10002", task.teacherId);
        assertEquals(List.of("50411", "50412"), task.cardIds);
        // The stored millisecond time, formatted in the form's pattern and the default time zone,
        // must equal the text that was picked, down to the minute.
        assertEquals(end, new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(task.endTime)));
    }

    @Test
    public void aTeacherPublishesAPlanFromHerClassPageToThatClass() {
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        // The class page is opened by tapping the first row of the home screen's class list.
        Activity classPage = Screens.next();
        Screens.idle(1000);
        ViewGroup bar = (ViewGroup) Screens.view(classPage, "bnv_bottom");
        centerButton(bar).performClick();
        Screens.idle(300);
        // The centre button opens a popup menu outside the activity. Its plan entry opens the plan
        // list.
        View menu = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow().getContentView();
        Screens.view(menu, "rl_plan").performClick();

        Activity list = Screens.next();
        waitFor(page(list), "校园口语情景实训");
        tapText(page(list), "听力入门实训");
        Activity plan = Screens.next();
        waitFor(plan.getWindow().getDecorView(), "第一单元 数字与时间");
        // btn starts choose mode on the plan. Selecting the unit and publishing opens the form
        // with the plan's name filled in and the current class preset.
        Screens.tap(plan, "btn");
        tapText(plan.getWindow().getDecorView(), "第一单元 数字与时间");
        Screens.tap(plan, "tv_publish");

        Activity edit = Screens.next();
        Screens.idle(300);
        String form = texts(edit);
        assertTrue(form, form.contains("实训计划名称\n听力入门实训\n"));
        assertEquals("七年级1班", ((TextView) Screens.view(edit, "tv_class_name")).getText().toString());
        pickEndTime(edit, false);
        Activity select = openClassPicker(edit);
        String classes = texts(select);
        // The picker marks the current class and counts it as already chosen, so confirming
        // without a tap keeps one class.
        assertTrue(classes, classes.contains("七年级1班\n当前班级\n1个班级\n"));
        confirmClasses(edit, select);
        assertEquals("发布对象\n1个班级\n", rightText(edit, "csiv_task_object"));
        Screens.tap(edit, "tv_publish");

        Activity confirm = Screens.next();
        Screens.idle(300);
        assertTrue(texts(confirm).contains("实训计划名称\n听力入门实训\n"));
        assertTrue(texts(confirm).contains("训练数量\n2个训练\n"));
        Screens.tap(confirm, "bt_publish");
        waitUntil(() -> confirm.isFinishing() || warning() != null);

        assertEquals("发布实训计划成功", ShadowToast.getTextOfLatestToast());
        List<Store.Task> tasks = tasksNamed("听力入门实训");
        assertEquals(1, tasks.size());
        assertEquals(PLAN, tasks.get(0).type);
        assertEquals("301", tasks.get(0).classId);
        assertEquals("504", tasks.get(0).courseId);
        assertEquals(List.of("50411", "50412"), tasks.get(0).cardIds);
    }

    @Test
    public void anUnfitNameOrAnEndAfterTheClassTermIsRefused() {
        Activity main = Screens.home("wangfang");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(2).performClick();
        waitFor(main.getWindow().getDecorView(), "为你推荐");
        Screens.tap(main, "cd_listening_container");
        Activity list = Screens.next();
        waitFor(page(list), "听时间");
        Screens.view(page(list), "btn").performClick();
        tapText(page(list), "听数字");
        Screens.view(page(list), "tv_publish").performClick();

        Activity edit = Screens.next();
        Screens.idle(300);
        assertTrue(texts(edit).contains("训练名称\n听数字\n"));
        pickEndTime(edit, true);
        Activity select = openClassPicker(edit);
        tapText(select.getWindow().getDecorView(), "七年级1班");
        confirmClasses(edit, select);
        // A name containing a surrogate pair is refused on the edit screen with a toast, and no
        // confirm screen starts.
        Screens.type(edit, "csiv_task_name", "听数字\uD83D\uDE00");
        Screens.tap(edit, "tv_publish");
        assertEquals("内容包含不合规的信息，请修改后重试", ShadowToast.getTextOfLatestToast());
        // Null means nothing was started since the class picker was consumed by Screens.next().
        assertNull(Screens.nextIntent());
        Screens.type(edit, "csiv_task_name", "听数字");
        Screens.tap(edit, "tv_publish");
        Activity confirm = Screens.next();
        Screens.idle(300);
        Screens.tap(confirm, "bt_publish");
        waitUntil(() -> confirm.isFinishing() || warning() != null);

        // The term end is the store's own date, formatted the way the warning shows it. The dialog
        // holds only the message and its button.
        String termEnd = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(StubBackend.store().dayStart(120)));
        assertEquals("训练的结束时间不能晚于所选班级学期的结束时间(" + termEnd + ")\n我知道了\n", warning());
        // The refused publish leaves the confirm screen open and stores no task.
        assertFalse(confirm.isFinishing());
        assertTrue(tasksNamed("听数字").isEmpty());
    }

    /** The class page's round publish button in the middle of its bottom bar. */
    private static View centerButton(ViewGroup bar) {
        // Depth-first search for the first ImageView with a click listener. Returns null if the
        // bar has none.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = centerButton((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

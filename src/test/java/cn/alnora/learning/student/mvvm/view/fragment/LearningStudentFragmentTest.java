/*
 * Tests the student home tab under Robolectric against the stub backend: the header numbers, the
 * task list with the pinned task first and the rest grouped by deadline month, the status filter
 * popup, and the class activities list. list() finds the home fragment and forces its RecyclerView
 * to bind every row, and pickStatus taps the filter and then an entry in the latest popup. One
 * test moves the store's clock forward to change which tasks are past their deadline, so signOut
 * puts the clock back before clearing the login. activity() reads the server's current answer
 * through the repository to check join status.
 */
package cn.alnora.learning.student.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.mvvm.view.activity.CourseTaskDescActivity;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.learning.student.data.StudentRepository;
import cn.alnora.learning.student.entity.AssignmentBean;
import cn.alnora.learning.student.entity.GetMyClassActivitiesResult;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.time.Clock;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The student's home tab: numbers, tasks by status, class activities. */
@RunWith(RobolectricTestRunner.class)
public class LearningStudentFragmentTest {

    @After
    public void signOut() {
        // Without this, a test that left the clock offset would make every later test see its
        // tasks six days older.
        StubBackend.store().setClock(Clock.systemDefaultZone());
        ViewUtils.clearLoginInfo();
    }

    private static RecyclerView list(Activity main) {
        // get() throws when no home fragment is attached; after sign-in the home tab is shown, so
        // one is there.
        LearningStudentFragment home = (LearningStudentFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof LearningStudentFragment).findFirst().get();
        RecyclerView list = home.getRecyclerView();
        // Measured and laid out at 1080 by 20000, so the RecyclerView binds every row and not just
        // the ones a screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares the row's joined texts, so any text inside the row selects it; the first
            // match wins.
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + Screens.texts(list));
    }

    /** Opens the status filter and picks an entry, as the user does. */
    private static void pickStatus(Activity main, String status) {
        Screens.tap(main, "tv_task_selector");
        // The filter opens as a PopupWindow, and the application shadow keeps the latest one
        // shown.
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView entries = (RecyclerView) Screens.view(popup.getContentView(), "recycler_list_pop_window");
        // The popup's list is laid out on its own, since the popup's content is not in the
        // activity's view tree.
        entries.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        entries.layout(0, 0, 600, 2000);
        tapRow(entries, status);
        // Idles while the request carrying the picked status is answered.
        Screens.idle(1500);
    }

    @Test
    public void homeShowsTheStudyNumbersAndTheClassTasksAndATaskOpensItsDescription() {
        Activity main = Screens.home("liming");
        String home = Screens.texts(main);
        assertTrue(home, home.contains("李明"));
        // check-ins two and one day ago make a run that today continues; the cards done last 11 minutes
        assertTrue(home, home.contains("连续学习\n3天\n已学习\n11分钟\n超过了\n100%同学"));
        // class notices not read and a task not opened yet: the message icon has its red dot
        assertEquals(View.VISIBLE, Screens.view(main, "v_red_dot").getVisibility());
        // the pinned task first, then the others by month of their deadline
        String tasks = Screens.texts(list(main));
        assertTrue(tasks, tasks.contains("置顶\n1个任务\n第二单元预习\n"));
        // The order is checked by position in the joined text: the pinned task's title must come
        // before the other one.
        assertTrue(tasks, tasks.indexOf("第二单元预习") < tasks.indexOf("第一单元课后练习"));

        tapRow(list(main), "第一单元课后练习");
        Intent task = Screens.nextIntent();
        assertEquals(CourseTaskDescActivity.class.getName(), task.getComponent().getClassName());
        // extra_data_1 carries the tapped task's value, 701 as the stub store holds it.
        assertEquals("701", task.getStringExtra("extra_data_1"));
    }

    @Test
    public void theStatusFilterAsksTheServerForThatStatusAndAnEmptyResultShowsTheEmptyCard() {
        Activity main = Screens.home("liming");
        pickStatus(main, "已截止");
        String over = Screens.texts(main);
        // On the real clock nothing is past its deadline, so the empty card shows under the chosen
        // status.
        assertTrue(over, over.contains("已截止\n暂时没有任务哦"));
        assertFalse(over, over.contains("第一单元课后练习"));

        // six days on, the first task (due in five days) is past its deadline, the second is not
        StubBackend.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(6)));
        // The filter is picked again so that the server is asked anew under the moved clock.
        pickStatus(main, "已截止");
        String tasks = Screens.texts(list(main));
        assertTrue(tasks, tasks.contains("第一单元课后练习"));
        assertFalse(tasks, tasks.contains("第二单元预习"));
        // With the first task already past due, only the pinned second task is left under this
        // status.
        pickStatus(main, "即将截止");
        tasks = Screens.texts(list(main));
        assertTrue(tasks, tasks.contains("置顶\n1个任务\n第二单元预习"));
        assertFalse(tasks, tasks.contains("第一单元课后练习"));
    }

    @Test
    public void aClassActivityGoingOnIsJoinedAndOpensItsPage() {
        Activity main = Screens.home("liming");
        Screens.tap(main, "ll_my_class_activity");
        Screens.idle(1500);
        String activities = Screens.texts(list(main));
        // One activity is in progress; the other is listed but has not begun.
        assertTrue(activities, activities.contains("进行中\n1个活动\n英语角：我的自我介绍"));
        assertTrue(activities, activities.contains("小组讨论：周末计划"));

        tapRow(list(main), "英语角：我的自我介绍");
        Screens.idle(1500);
        Intent page = Screens.nextIntent();
        assertEquals(EmbeddedWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://courses.example/activities/9101/index.html", page.getStringExtra("webview_url"));
        // Status 1 means joined, so the tap made the server record the join.
        assertEquals(1, activity("9101").status);
    }

    @Test
    public void anActivityNotBegunIsRefusedWithTheServersMessage() {
        Activity main = Screens.home("liming");
        Screens.tap(main, "ll_my_class_activity");
        Screens.idle(1500);
        tapRow(list(main), "小组讨论：周末计划");
        Screens.idle(1500);

        assertEquals("活动尚未开始", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent());
        // The refused activity keeps status 0, so no join was recorded.
        assertEquals(0, activity("9104").status);
    }

    /** The activity as the server now lists it to the signed-in student (status 1: joined). */
    private static AssignmentBean activity(String id) {
        // A fresh repository on the same stub backend reads the activities as they stand now;
        // blockingFirst waits for the first result emitted.
        GetMyClassActivitiesResult all = new StudentRepository((Application) ApplicationProvider.getApplicationContext())
                .fetchClassActivities().blockingFirst();
        // The activity may sit in either list, so both are searched; get() throws when the id is
        // in neither.
        return Stream.concat(all.inProgressActivityList.stream(), all.otherActivityList.stream())
                .filter(a -> a.id.equals(id)).findFirst().get();
    }
}

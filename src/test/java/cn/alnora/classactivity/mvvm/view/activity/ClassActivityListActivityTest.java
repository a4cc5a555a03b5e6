/*
 * Drives a teacher's publish flow through the app's real screens: the home, the first class in the
 * teacher index, the class page's centre-button popup, a resource ticked on the pager's current
 * page, the form, the class picker and publish. Each step reaches its screen through Screens.next,
 * so the steps must run in this order. Helpers poll the main looper until the expected text shows
 * instead of sleeping for a fixed time. After a publish, the test signs out and signs in as a
 * student to see what is listed, and the last test checks that tag chips reload the page.
 */
package cn.alnora.classactivity.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.testing.Screens;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * A teacher publishes a classroom activity from her class page: the resources by type
 * and tags, the activity's name, class and start, and who then sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ClassActivityListActivityTest {
    /**
     * Static because JUnit makes a new instance for each test method, so only a static field can
     * count across the tests in this process.
     */
    private static int testsStarted;

    /**
     * The publish button's fast-tap guard keeps the last tap's clock time for the whole process,
     * while the test clock starts again with each test: move it past the earlier tests' taps.
     */
    @Before
    public void laterThanEarlierTests() {
        // The first test moves the clock 1 hour, the third 3 hours, so each test starts an hour
        // later than the one before and its taps land after that test's taps.
        ShadowSystemClock.advanceBy(Duration.ofHours(++testsStarted));
    }

    @After
    public void signOut() {
        // Without this, the next test's Screens.home would find this test's session still signed
        // in.
        ViewUtils.clearLoginInfo();
    }

    /** Runs the main looper while the server answers, until the condition holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier done) {
        // Stops as soon as the condition holds; if it never does, it returns quietly after 100
        // rounds and the caller's assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.idle(100);
        }
    }

    private static String waitFor(View root, String text) {
        // Returns the text dump whether or not the text appeared, so the caller's assertion
        // message shows what was really on screen.
        for (int i = 0; i < 100 && !Screens.texts(root).contains(text); i++) {
            Screens.idle(100);
        }
        return Screens.texts(root);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void tapText(View root, String text) {
        View view = Screens.text(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in:\n" + Screens.texts(root));
        }
        // Often the label itself has no listener, so the click goes to the nearest clickable
        // ancestor; if none is clickable, the topmost View ancestor gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The page the list screen's pager shows. */
    private static View page(Activity activity) {
        ViewPager2 pager = (ViewPager2) Screens.view(activity, "view_pager2");
        Fragment page = null;
        // The fragment and its view exist only after the looper has run, so this polls up to 50
        // rounds; the tag "f" plus the current item matches how FragmentStateAdapter tags its
        // pages when item ids equal positions.
        for (int i = 0; i < 50 && (page == null || page.getView() == null); i++) {
            Screens.idle(100);
            page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        }
        // If no page appeared, this throws here (null page or no view) instead of returning a view
        // that would fail later.
        return page.requireView();
    }

    /** Ticks the checkbox of the row that shows the text. */
    private static void tick(View page, String text) {
        View row = Screens.text(page, text);
        // The checkbox id is looked up by its name at run time; the climb stops at the first
        // ancestor that holds a checkbox, which is that text's own row.
        int box = row.getResources().getIdentifier("ll_checkbox", "id", row.getContext().getPackageName());
        while (row.findViewById(box) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(box).performClick();
    }

    /** wangfang's class page, then its publish menu's class activities. */
    private static Activity classActivities() {
        return classActivities(Screens.home("wangfang"));
    }

    private static Activity classActivities(Activity main) {
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(0).performClick();
        // Taps the bottom bar's first item, then waits for the teacher index list to fill before
        // its first row is tapped.
        Screens.idle(300);
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity classPage = Screens.next();
        Screens.idle(1000);
        // The centre button is not a plain child of the bar, so centerButton searches the bar's
        // view tree for it.
        centerButton((ViewGroup) Screens.view(classPage, "bnv_bottom")).performClick();
        Screens.idle(300);
        // The publish menu is a PopupWindow outside any activity's view tree, so it is taken from
        // the application shadow as the latest popup.
        View menu = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow().getContentView();
        Screens.view(menu, "rl_class_activities").performClick();
        Activity list = Screens.next();
        // Waits for the read-aloud tab's second resource, so the first page is fully loaded before
        // a caller reads or ticks it.
        waitFor(page(list), "跟读：课堂用语");
        return list;
    }

    private static View centerButton(ViewGroup bar) {
        // Depth-first, in child order: returns the first clickable ImageView found and null when
        // there is none, so a missing button shows up as a NullPointerException at the caller.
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

    /** Picks the resource on the shown page and opens the publish screen with it. */
    private static Activity publishScreen(Activity list, String resource) {
        Screens.view(page(list), "btn").performClick();
        tick(page(list), resource);
        TextView confirm = (TextView) Screens.view(page(list), "tv_publish");
        // Asserting enabled before the click means a tick that had no effect fails here, not later
        // as a missing next activity.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Activity edit = Screens.next();
        Screens.idle(300);
        return edit;
    }

    /** Opens the class picker, confirms what it shows and hands the result back, parcelled as between two activities. */
    private static String pickClasses(Activity edit) {
        Screens.tap(edit, "tv_activity_class");
        Activity select = Screens.next();
        String shown = waitFor(decor(select), "七年级1班");
        Screens.tap(select, "tv_publish");
        // Confirming must close the picker; only then is its result intent read from its shadow.
        assertTrue(select.isFinishing());
        // Robolectric does not hand a result back on its own; writing the picker's result through
        // a Parcel gives the form a copy exactly as a real delivery between activities would, so
        // extras that cannot be parcelled fail here.
        Parcel parcel = Parcel.obtain();
        shadowOf(select).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(edit).receiveResult(select.getIntent(), Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        Screens.idle(300);
        return shown;
    }

    /** The class activities liming's My tab lists. */
    private static String studentsList() {
        // Signs out first because the teacher is still signed in from the publish steps.
        ViewUtils.clearLoginInfo();
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(4).performClick();
        // After the bottom bar's fifth item (the My tab) is tapped, waits for it before its
        // class-activity entry is tapped.
        Screens.idle(500);
        Screens.tap(main, "csiv_common_class_activity");
        Activity list = Screens.next();
        // Waits for an activity this student already lists, so the page has loaded before the
        // caller checks for the new one.
        return waitFor(page(list), "课堂抢答：问候用语");
    }

    @Test
    public void aTeacherStartsAReadAloudActivityInHerClassNow() {
        Activity main = Screens.home("wangfang");
        // as on a phone, the finished splash (and earlier tests' screens) are gone: main is the first
        for (Activity gone : ActivityTracker.getInstance().getActivityList()) {
            if (gone != main) {
                ActivityTracker.getInstance().removeActivity(gone);
            }
        }
        Activity list = classActivities(main);
        String readAloud = Screens.texts(page(list));
        // The read-aloud tab lists only its own type, so no dubbing resource may show.
        assertTrue(readAloud, readAloud.contains("七年级上册 Unit 1\n跟读：问候用语\n七年级上册 Unit 2\n跟读：课堂用语\n选择活动\n"));
        assertFalse(readAloud.contains("配音"));

        Activity edit = publishScreen(list, "跟读：问候用语");
        String form = Screens.texts(decor(edit));
        assertTrue(form, form.contains("活动类型\n跟读\n活动名称\n七年级上册 Unit 1-跟读：问候用语\n发布班级\n"));
        View publish = Screens.view(edit, "bt_publish");
        // Publishing stays disabled until at least one class is picked.
        assertFalse(publish.isEnabled());
        assertTrue(pickClasses(edit).contains("七年级1班\n当前班级\n已选1个班级\n"));
        assertTrue(Screens.texts(decor(edit)).contains("发布班级\n已选1个班级\n"));
        assertTrue(publish.isEnabled());
        publish.performClick();
        // Publishing waits on the server, so the form finishes only after the response arrives.
        waitUntil(edit::isFinishing);

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // A successful publish closes both the form and the list beneath it, but not the home.
        assertTrue(list.isFinishing());
        assertFalse("the app stays open on its home screen", main.isFinishing());
        String students = studentsList();
        // The name is formed from the resource's book and unit plus its title, and it shows with a
        // start time.
        assertTrue(students, students.contains("七年级上册 Unit 1-跟读：问候用语\n跟读\n时间："));
    }

    @Test
    public void anActivityToStartLaterIsListedForTheClassTeachersOnly() {
        Activity list = classActivities();
        // Switches the pager to the listening tab; the new page needs a looper run before it can
        // be read.
        tapText(Screens.view(list, "tab_layout"), "听力理解");
        Screens.idle(300);
        Activity edit = publishScreen(list, "听力：周末计划");
        assertTrue(Screens.texts(decor(edit)).contains("活动类型\n听力理解\n"));
        // Replaces the name made from the resource with one the teacher typed.
        Screens.type(edit, "tv_activity_name", "周末计划听力课");
        // Picks the second start option, the one the test name calls a later start.
        Screens.tap(edit, "rd_bt_two");
        pickClasses(edit);
        Screens.tap(edit, "bt_publish");
        waitUntil(edit::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Signing in again loads the class page from the server, so it shows what was just
        // published.
        ViewUtils.clearLoginInfo();
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity classPage = Screens.next();
        waitFor(decor(classPage), "周末计划听力课");
        String block = Screens.texts(Screens.view(classPage, "ll_class_activities"));
        assertTrue(block, block.startsWith("课堂活动\n") && block.contains("周末计划听力课\n"));
        Screens.tap(classPage, "ll_class_activities");
        Activity activities = Screens.next();
        // An activity not yet started shows a dash where the time would be.
        assertTrue(waitFor(page(activities), "周末计划听力课").contains("周末计划听力课\n听力理解\n时间：-\n"));

        // The students of that class do not see it until it starts.
        assertFalse(studentsList().contains("周末计划听力课"));
    }

    @Test
    public void theTagFilterNarrowsTheResources() {
        // the tag catalogue comes with the Train (or Course) tab, which the teacher has opened before
        Activity main = Screens.home("wangfang");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(2).performClick();
        // Waits for the tab's content, so its tag catalogue is loaded before the list opens.
        waitFor(decor(main), "为你推荐");
        Activity list = classActivities(main);
        tapText(Screens.view(list, "tab_layout"), "视频配音");
        Screens.idle(300);
        waitFor(page(list), "配音：我的家庭");
        Screens.view(page(list), "rl_tag_filter_container").performClick();
        Screens.idle(300);
        // The filter panel shows three chip groups built from the catalogue: topic, stage and
        // plate.
        assertEquals("七年级上册\n七年级下册\n", Screens.texts(Screens.view(list, "fbl_tag_topic")));
        assertEquals("第一单元\n第二单元\n", Screens.texts(Screens.view(list, "fbl_tag_stage")));
        assertEquals("词汇\n对话\n", Screens.texts(Screens.view(list, "fbl_tag_plate")));
        tapText(Screens.view(list, "fbl_tag_topic"), "七年级下册");
        Screens.tap(list, "bt_confirm");
        // Waits until an unmatched resource is gone, since the chips reload the page from the
        // server.
        waitUntil(() -> !Screens.texts(page(list)).contains("配音：初次见面"));
        String filtered = Screens.texts(page(list));
        assertTrue(filtered, filtered.contains("七年级下册\n"));
        assertTrue(filtered.contains("配音：我的家庭"));
        assertFalse(filtered.contains("配音：初次见面"));

        Screens.view(page(list), "rl_tag_filter_container").performClick();
        Screens.idle(300);
        // Adding a plate chip to the chosen topic leaves no resource that matches both, so the
        // page shows its empty-state text.
        tapText(Screens.view(list, "fbl_tag_plate"), "词汇");
        Screens.tap(list, "bt_confirm");
        waitUntil(() -> Screens.texts(page(list)).contains("暂无数据"));
        assertTrue(Screens.texts(page(list)).contains("暂无数据"));
    }
}

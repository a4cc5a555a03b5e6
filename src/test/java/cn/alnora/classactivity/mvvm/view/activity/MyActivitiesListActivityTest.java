/*
 * Checks the class-activity list as a student reaches it from the My tab and as a teacher reaches
 * it from the class page, against the store's seeded activities. The assertions cover each row's
 * name, type and time line, and the order of the rows. They also cover the dialog a tap opens in
 * each state, and the type and class filter. day builds the expected dates from the store's own
 * seeded day starts, so the results do not depend on when the test runs.
 */
package cn.alnora.classactivity.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The class activities a student or a teacher lists: from the My tab or the class page,
 * their states, the filter, and what a tap tells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MyActivitiesListActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** Runs the main looper while the server answers, until the condition holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.idle(100);
        }
    }

    private static String waitFor(View root, String text) {
        for (int i = 0; i < 100 && !Screens.texts(root).contains(text); i++) {
            Screens.idle(100);
        }
        return Screens.texts(root);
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

    private static View page(Activity activity) {
        ViewPager2 pager = (ViewPager2) Screens.view(activity, "view_pager2");
        Fragment page = null;
        for (int i = 0; i < 50 && (page == null || page.getView() == null); i++) {
            Screens.idle(100);
            page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        }
        // Throws when no page fragment with a view appeared within 50 rounds.
        return page.requireView();
    }

    /** The seeded day's time as the list shows it. */
    private static String day(int day, String time) {
        // For example, day(-1, "00:00") gives the day before the seeded base as yyyy.MM.dd in the
        // default time zone, followed by " 00:00".
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(StubBackend.store().dayStart(day))) + " " + time;
    }

    /** What the dialog a tap on the activity opens says; the dialog is closed again. */
    private static String tapActivity(Activity list, String name) {
        tapText(page(list), name);
        Screens.idle(300);
        // Takes the dialog the tap opened; it is dismissed before returning, so the next tap opens
        // and reads its own dialog.
        Dialog dialog = Screens.dialog();
        String said = Screens.texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return said;
    }

    private static Activity studentsList() {
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(4).performClick();
        Screens.idle(500);
        Screens.tap(main, "csiv_common_class_activity");
        Activity list = Screens.next();
        // Waits for the last seeded row, so the whole list has loaded.
        waitFor(page(list), "配音秀：我的家庭");
        return list;
    }

    @Test
    public void aStudentListsHerClassActivitiesAndATapSaysWhereToOpenThem() {
        Activity list = studentsList();
        // The rows come in order: not started with no time, running with a start and no end, then
        // two ended ones with their deadlines. The refresh header's text is removed first.
        assertEquals("小组讨论：周末计划\n视频配音\n时间：-\n"
                        + "英语角：我的自我介绍\n听力理解\n时间：" + day(-1, "00:00") + "-\n"
                        + "课堂抢答：问候用语\n跟读\n截止时间：" + day(-18, "23:59") + "\n"
                        + "配音秀：我的家庭\n课堂活动\n截止时间：" + day(-40, "23:59") + "\n",
                Screens.texts(page(list)).replace("Updated.\n", ""));

        // Each state gets its own message: not started, running and ended.
        assertEquals("课堂活动尚未开始，请在课堂互动盒子上开始\n确定\n", tapActivity(list, "小组讨论：周末计划"));
        assertEquals("请在上课时通过课堂互动盒子查看课堂活动\n确定\n", tapActivity(list, "英语角：我的自我介绍"));
        assertEquals("课堂活动已结束，请在课堂互动盒子上查看结果\n确定\n", tapActivity(list, "课堂抢答：问候用语"));
    }

    @Test
    public void theFilterNarrowsTheListByTypeAndClass() {
        Activity list = studentsList();
        TextView filter = (TextView) Screens.text(Screens.view(list, "ctb_training"), "筛选");
        // Keeps the label's first colour to check, after the filter is applied, that the label
        // marks an active filter.
        int plain = filter.getCurrentTextColor();
        filter.performClick();
        Screens.idle(500);
        // The filter reuses the tag panel's chip groups: activity types in the topic group, the
        // student's classes in the stage group.
        assertEquals("跟读\n视频配音\n听力理解\n", Screens.texts(Screens.view(list, "fbl_tag_topic")));
        assertEquals("七年级1班\n", Screens.texts(Screens.view(list, "fbl_tag_stage")));
        tapText(Screens.view(list, "fbl_tag_topic"), "跟读");
        tapText(Screens.view(list, "fbl_tag_stage"), "七年级1班");
        Screens.tap(list, "bt_confirm");
        // Filtering reloads from the server, so this waits until a row of another type is gone.
        waitUntil(() -> !Screens.texts(page(list)).contains("英语角"));

        String readAloud = Screens.texts(page(list));
        assertTrue(readAloud, readAloud.startsWith("课堂抢答：问候用语\n跟读\n"));
        assertFalse(readAloud.contains("英语角"));
        assertFalse(readAloud.contains("配音秀"));
        assertTrue(filter.getCurrentTextColor() != plain);
    }

    @Test
    public void aTeacherOpensHerClassActivitiesFromTheClassPageWithThoseNotStarted() {
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity classPage = Screens.next();
        waitFor(classPage.getWindow().getDecorView(), "七年级上册 Unit 2-跟读：课堂用语");
        String block = Screens.texts(Screens.view(classPage, "ll_class_activities"));
        // The class page's block lists the class's activities that have not started yet.
        assertEquals("课堂活动\n小组讨论：周末计划\n七年级上册 Unit 2-跟读：课堂用语\n", block);

        Screens.tap(classPage, "ll_class_activities");
        Activity list = Screens.next();
        String activities = waitFor(page(list), "配音秀：我的家庭");
        // In the teacher's list, the not-started activities come first, with a dash for their
        // time.
        assertTrue(activities, activities.startsWith("小组讨论：周末计划\n视频配音\n时间：-\n"
                + "七年级上册 Unit 2-跟读：课堂用语\n跟读\n时间：-\n"
                + "英语角：我的自我介绍\n"));
        assertEquals("课堂活动尚未开始，请在课堂互动盒子上开始\n确定\n", tapActivity(list, "七年级上册 Unit 2-跟读：课堂用语"));
    }
}

/*
 * Robolectric tests of the training list screens, run against the stub backend. Each test signs
 * in, opens the Train tab, taps through to a list activity and checks the tabs and card titles it
 * shows. They also check how the filter drawer changes the list and what a school-managed school
 * hides. Because the store is shared by every test in the JVM, the school's schMgtMode is set back
 * to 1 after each test and the login is cleared.
 */
package cn.alnora.training.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The training list: a tag slot's trainings and the filter drawer; the plan list and a
 * plan's card groups, with publishing hidden in a school-managed school.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TrainingListActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
        // The store lives as long as the JVM, so a mode one test changes must not carry into the
        // next.
        StubBackend.store().school("1").schMgtMode = 1;
    }

    private static Activity trainTab(String login) {
        // The Train tab is the bottom bar's third child, tapped by position. Waiting for "为你推荐"
        // confirms that the tab has loaded.
        Activity main = Screens.home(login);
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(2).performClick();
        waitFor(main.getWindow().getDecorView(), "为你推荐");
        return main;
    }

    private static String waitFor(View root, String text) {
        // Polls up to 100 times, each time advancing at least 100 ms of looper clock. It returns
        // the texts whether or not the wait succeeded, so the caller's assertion reports what was
        // there.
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
        // Climbs to the nearest clickable ancestor rather than one with a listener, as
        // Screens.tapText does. A miss fails with the texts that are present.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The page the list screen's pager shows. */
    private static View page(Activity activity) {
        ViewPager2 pager = (ViewPager2) Screens.view(activity, "view_pager2");
        Fragment page = null;
        // Finds the fragment by the tag "f" plus the current position, the tag
        // FragmentStateAdapter gives when item ids equal positions. It retries up to 50 times
        // until the fragment has its view.
        for (int i = 0; i < 50 && (page == null || page.getView() == null); i++) {
            Screens.idle(100);
            page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        }
        return page.requireView();
    }

    /** The cards' titles on the list page, in order. */
    private static String titles(Activity list) {
        StringBuilder out = new StringBuilder();
        collectTitles(page(list), out);
        return out.toString();
    }

    private static void collectTitles(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with the tv_listening_title id are counted, so the output is one title per
        // card, in layout order, without the cards' other texts.
        int title = view.getResources().getIdentifier("tv_listening_title", "id", view.getContext().getPackageName());
        if (view.getId() == title) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aTagSlotListsItsTrainingsAndTheDrawerChangesTheFilter() {
        Activity main = trainTab("wangfang");
        tapText(main.getWindow().getDecorView(), "校园学习");
        Activity list = Screens.next();
        waitFor(page(list), "听时间");
        TextView listening = (TextView) Screens.text(Screens.view(list, "tab_layout"), "听力");
        // The selected state is set on the tab's parent view, not on the label itself.
        assertTrue(((View) listening.getParent()).isSelected());
        assertEquals("听时间\n", titles(list));
        // The filter row begins with the slot's topic and then the stage label, which shows that
        // the slot's topic is applied.
        assertTrue(Screens.texts(Screens.view(page(list), "fbl_tag_filter_container")).startsWith("校园学习\n阶段\n"));

        Screens.view(page(list), "rl_tag_filter_container").performClick();
        Screens.idle(300);
        // The drawer's topic chips sit in the activity, outside the page fragment.
        View topics = Screens.view(list, "fbl_tag_topic");
        assertEquals("日常生活\n校园学习\n", Screens.texts(topics));
        assertTrue(Screens.text(topics, "校园学习").isSelected());
        // Deselects the current topic and selects the other one. After confirming, only that
        // topic's training remains.
        tapText(topics, "校园学习");
        tapText(topics, "日常生活");
        Screens.tap(list, "bt_confirm");
        waitFor(page(list), "听数字");
        assertEquals("听数字\n", titles(list));

        Screens.view(page(list), "rl_tag_filter_container").performClick();
        Screens.idle(300);
        // Reset clears the topic choice, so after confirming both trainings come back, in this
        // order.
        Screens.tap(list, "bt_reset");
        Screens.tap(list, "bt_confirm");
        waitFor(page(list), "听时间");
        assertEquals("听数字\n听时间\n", titles(list));
    }

    @Test
    public void thePlanListOpensAPlanWithItsCardGroups() {
        Activity main = trainTab("wangfang");
        View home = main.getWindow().getDecorView();
        tapText(home, "实训计划");
        waitFor(home, "口语实训计划");
        tapText(home, "全部训练");
        Activity list = Screens.next();
        waitFor(page(list), "听力入门实训");
        // The title bar names the plan list.
        assertEquals("实训计划", ((TextView) Screens.text(Screens.view(list, "ctb_training"), "实训计划")).getText());
        assertEquals("听力入门实训\n", titles(list));

        // Switching tabs changes the current page, and page() then finds the new fragment.
        tapText(Screens.view(list, "tab_layout"), "口语");
        Screens.idle(300);
        waitFor(page(list), "校园口语情景实训");
        assertEquals("校园口语情景实训\n", titles(list));

        tapText(page(list), "校园口语情景实训");
        Activity plan = Screens.next();
        String cards = waitFor(plan.getWindow().getDecorView(), "第一单元 校园生活");
        assertTrue(cards, cards.contains("第一单元 校园生活\n3个训练\n"));
        // In the default mode 1, the plan screen offers publishing.
        assertTrue(cards.contains("发布实训计划"));
    }

    @Test
    public void aSchoolManagedSchoolsTeacherBrowsesButCannotPublish() {
        // This test sets mode 0 and signOut restores 1. In this mode the list and the plan screen
        // must not offer publishing.
        StubBackend.store().school("1").schMgtMode = 0;
        Activity main = trainTab("wangfang");
        Screens.tap(main, "cd_listening_container");
        Activity list = Screens.next();
        String bank = waitFor(page(list), "听时间");
        assertFalse(bank.contains("发布训练"));

        tapText(Screens.view(list, "ctb_training"), "训练库");
        Screens.idle(300);
        // The title bar's switch opens a popup window outside the activity's view tree, so its
        // content is reached through the shadow application.
        tapText(shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow().getContentView(), "实训计划");
        Screens.idle(300);
        waitFor(page(list), "听力入门实训");
        // The plan list in this school shows both plans, in this order.
        assertEquals("听力入门实训\n校园口语情景实训\n", titles(list));
        tapText(page(list), "听力入门实训");
        Activity plan = Screens.next();
        String cards = waitFor(plan.getWindow().getDecorView(), "第一单元 数字与时间");
        assertTrue(cards.contains("2个训练"));
        assertFalse(cards.contains("发布实训计划"));
    }
}

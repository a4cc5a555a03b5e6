/*
 * Exercises the Train tab of the home screen under Robolectric for three accounts: a teacher, a
 * student, and one whose school holds only the listening tag. Each test opens the main screen
 * through trainTab, reads the whole window as newline-joined texts and checks their order with
 * assertInOrder. Waiting is done by polling the looper in 100 ms steps, through waitUntil, waitFor
 * and page. The polls give up quietly when time runs out, so a screen that never loads shows up as
 * a failed assertion afterwards.
 */
package cn.alnora.training.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.mvvm.view.activity.CourseCardDetailActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;
import cn.alnora.training.mvvm.view.activity.TrainingListActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Train tab: the bank home with its tag slots, hot and recommended trainings, the
 * teacher's plan tab, and the tag-permission gate of a school that has only listening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TrainingHomeFragmentTest {

    /**
     * Runs after every test. It clears the login and sets the listening-only account back to
     * blocked, undoing the unblocking that aListeningOnlySchoolSeesNoSpeakingTrainings does, so
     * each test starts from the same store state.
     */
    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
        StubBackend.store().userByLogin("zhaolei").blocked = true;
    }

    /** The main screen on the Train tab, once the bank home has come. */
    private static Activity trainTab(String login) {
        Activity main = Screens.home(login);
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(2).performClick();
        // The recommended-section header appears only once the bank home has been answered and
        // drawn, so waiting for it shows the tab is loaded.
        waitFor(main.getWindow().getDecorView(), "为你推荐");
        return main;
    }

    /** Runs the main looper while the server answers, until the condition holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier done) {
        // The condition is tested before each idle, so a condition that already holds costs no
        // waiting. After 100 rounds the method returns without failing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Screens.idle(100);
        }
    }

    /**
     * Returns the texts whether or not the wanted text appeared; callers make their assertions on
     * the result.
     */
    private static String waitFor(View root, String text) {
        for (int i = 0; i < 100 && !Screens.texts(root).contains(text); i++) {
            Screens.idle(100);
        }
        return Screens.texts(root);
    }

    /** Fails unless the parts appear in this order. */
    private static void assertInOrder(String texts, String... parts) {
        int at = 0;
        for (String part : parts) {
            // Searching from the end of the previous match forces order and forbids overlap. For
            // texts "ab\ncd\n" with parts "ab\n" and "cd\n": the first is found at 0, so at
            // becomes 3; the second is found at 3, so at becomes 6. Reversed parts would give -1
            // and fail, reporting the offset.
            int found = texts.indexOf(part, at);
            assertTrue("\"" + part + "\" after " + at + " in:\n" + texts, found >= 0);
            at = found + part.length();
        }
    }

    private static void tapText(View root, String text) {
        View view = Screens.text(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        // The label is usually not clickable itself, so this climbs to the nearest clickable
        // ancestor, such as the card or tab. It stops at the top of the view tree when no ancestor
        // is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The page the list screen's pager shows. */
    private static View page(Activity activity) {
        ViewPager2 pager = (ViewPager2) Screens.view(activity, "view_pager2");
        Fragment page = null;
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which is
        // the position unless getItemId is overridden. The page fragment and its view are created
        // later, so this polls for up to 50 rounds.
        for (int i = 0; i < 50 && (page == null || page.getView() == null); i++) {
            Screens.idle(100);
            page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        }
        // If no page with a view came in time, this throws and the test fails.
        return page.requireView();
    }

    @Test
    public void teacherSeesTheBankAndThePlansAndOpensATraining() {
        Activity main = trainTab("wangfang");
        View root = main.getWindow().getDecorView();
        String bank = Screens.texts(root);
        // each group (hot, recommended) ends with its card that has the all-trainings button
        assertInOrder(bank, "训练库\n实训计划\n", "日常生活\n校园学习\n日常交际\n校园生活\n七年级\n",
                "热门训练\n听数字\n", "听时间\n", "问路与指路\n", "6分钟\n全部训练\n为你推荐\n图书馆借书\n",
                "核心词汇跟读\n", "5分钟\n1位老师布置过\n全部训练\n");
        // split drops trailing empty pieces, but the bank text goes on after its last button, so
        // the piece count minus one is the number of buttons. For example, "a全部训练b全部训练\n" gives 3
        // pieces, so the count is 2.
        assertEquals(2, bank.split("全部训练").length - 1);

        tapText(root, "实训计划");
        // The oral plan group comes after the listening one, so its arrival means both groups have
        // loaded.
        String plans = waitFor(root, "口语实训计划");
        assertInOrder(plans, "听力实训计划\n听力入门实训\n", "第一单元 数字与时间\n2个训练\n", "全部训练\n",
                "口语实训计划\n校园口语情景实训\n", "第一单元 校园生活\n3个训练\n", "全部训练\n");

        tapText(root, "训练库");
        // This lets the switch back to the bank tab settle before a card's text is looked up.
        Screens.idle(300);
        tapText(root, "听数字");
        // A lambda cannot assign a local variable, and nextIntent consumes the intent it returns,
        // so the one-element array keeps the first intent found.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = Screens.nextIntent()) != null);
        Intent detail = started[0];
        assertEquals(CourseCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("听数字", detail.getStringExtra("extra_data_3"));
        BookUnitPackBean pack = (BookUnitPackBean) detail.getSerializableExtra("extra_data_1");
        assertEquals("504", pack.courseId);
        assertEquals("听数字", pack.bookUnit.nodes.get(0).name);
    }

    @Test
    public void aListeningOnlySchoolSeesNoSpeakingTrainings() {
        // zhaolei's school (2) has only the listening tag; the account is opened for this test
        StubBackend.store().userByLogin("zhaolei").blocked = false;
        Activity main = trainTab("zhaolei");
        // This test reads the activity's texts directly; trainTab has already waited for the bank
        // home.
        String bank = Screens.texts(main);
        assertInOrder(bank, "日常生活\n校园学习\n七年级\n", "为你推荐\n听后回答\n");
        assertFalse(bank.contains("日常交际"));
        assertFalse(bank.contains("热门训练"));
        assertFalse(bank.contains("问路与指路"));

        // The speaking card opens the list screen. For this school, its first page shows the
        // no-permission message.
        Screens.tap(main, "cd_oral_container");
        Activity list = Screens.next();
        assertTrue(waitFor(page(list), "暂无该训练模块的权限").contains("暂无该训练模块的权限"));

        // The search is limited to the tab strip, so the tab label is tapped rather than matching
        // text elsewhere on the page.
        tapText(Screens.view(list, "tab_layout"), "全部");
        String all = waitFor(page(list), "听后回答");
        assertTrue(all.contains("听后回答"));
        assertFalse(all.contains("问路与指路"));
        assertFalse(all.contains("食堂点餐"));
    }

    @Test
    public void aStudentGetsTheBankOnlyAndCannotPublish() {
        Activity main = trainTab("liming");
        String bank = Screens.texts(main);
        // For a student the bank tab is followed directly by the listening card, with no plans tab
        // between them.
        assertTrue(bank.startsWith("训练库\n听力训练\n"));
        assertFalse(bank.contains("实训计划"));

        Screens.tap(main, "cd_listening_container");
        Activity list = Screens.next();
        assertEquals(TrainingListActivity.class, list.getClass());
        String listening = waitFor(page(list), "听时间");
        assertInOrder(listening, "听数字\n", "听时间\n");
        // A student's list page has no publish button.
        assertFalse(listening.contains("发布训练"));
    }
}

/*
 * Robolectric tests of the course tab and the channel course list against StubBackend. They run on
 * a tall screen so every list row is laid out and can be read and tapped. courseTab signs in,
 * selects the course tab and waits for its loads, and tapBanner drives the banner's inner
 * RecyclerView. The tests cover channels, the school's hot courses with learner or publish counts,
 * channel sections, banner links, opening a course, a channel list on its own tab and after
 * recreation, and a school without courses.
 */
package cn.alnora.course.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.mvvm.view.activity.CourseChannelListActivity;
import cn.alnora.course.mvvm.view.activity.CourseHomeDescActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The course tab and a channel's course list, on a screen tall enough for all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CourseFragmentTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Activity courseTab(String login) {
        Activity main = Screens.home(login);
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(1).performClick();
        // 1.5 s of looper time lets the tab's requests answer before its lists are read.
        Screens.idle(1500);
        return main;
    }

    /** Taps the banner page showing the given page of the server's list (pages wrap around at both ends). */
    private static void tapBanner(Activity main, int page) {
        RecyclerView pager = (RecyclerView) ((ViewGroup) Screens.view(main, "v_banner")).getChildAt(0);
        // The banner adapter puts one extra page before the first, so server page n sits at
        // adapter position n + 1; page 0 is at position 1.
        pager.scrollToPosition(page + 1);
        Screens.idle(200);
        // Scrolling and idling first gets the page laid out, because
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(page + 1);
        holder.itemView.performClick();
    }

    @Test
    public void courseTabShowsChannelsHotCoursesAndRecommendationsOfTheSchool() {
        Activity main = courseTab("liming");

        // Screens.texts joins the texts of the view's rows, each followed by a newline.
        assertEquals("同步课程\n口语专项\n听力专项\n全部课程\n", Screens.texts(Screens.view(main, "recycler_channel")));
        // the most studied first, each with its number of learners, the one given to her class as a
        // task marked; 502 belongs to another school
        assertEquals("作业\n初中英语听说（七年级）\n紧扣七年级教材的听说同步课程，每单元包含词汇、对话和朗读练习。\n入门\n2人学过\n"
                        + "英语听力入门\n从数字和时间开始，打好听力基础。\n入门\n1人学过\n"
                        + "英语口语情景对话\n在校园情景中练习口语，按顺序解锁卡片。\n入门\n1人学过\n",
                Screens.texts(Screens.view(main, "recycler_study")));
        // Each channel section shows its title, a 更多 (more) link and that channel's courses.
        assertEquals("同步课程\n更多\n初中英语听说（七年级）\n口语专项\n更多\n英语口语情景对话\n听力专项\n更多\n英语听力入门\n",
                Screens.texts(Screens.view(main, "recycler_channel_info")));
        assertFalse(Screens.texts(main).contains("八年级"));

        // the first banner links to a course page; the second has no link
        tapBanner(main, 0);
        Intent web = Screens.nextIntent();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://courses.example/courses/503/utalk/about", web.getStringExtra("webview_url"));
        tapBanner(main, 1);
        // A banner page without a link starts nothing, so no intent is recorded.
        assertNull(Screens.nextIntent());

        Screens.tapText(Screens.view(main, "recycler_study"), "英语听力入门");
        Intent home = Screens.nextIntent();
        assertEquals(CourseHomeDescActivity.class.getName(), home.getComponent().getClassName());
        // The course id goes to the course page as a string extra.
        assertEquals("504", home.getStringExtra("extra_data_1"));
    }

    @Test
    public void aChannelOpensOnItsTabWithOnlyItsCoursesAndViewAllOnTheFullList() {
        Activity main = courseTab("liming");
        Screens.tapText(Screens.view(main, "recycler_channel"), "口语专项");
        CourseChannelListActivity list = (CourseChannelListActivity) Screens.next();
        Screens.idle(1500);

        // The list opens on the tapped channel's tab, and its pager holds only that channel's
        // course.
        assertEquals("口语专项", list.getTabLayout().getTabAt(list.getTabLayout().getSelectedTabPosition()).getText());
        String shown = Screens.texts(list.getViewPager());
        assertTrue(shown, shown.contains("英语口语情景对话"));
        assertFalse(shown, shown.contains("初中英语听说（七年级）") || shown.contains("英语听力入门"));
        Screens.tapText(list.getViewPager(), "英语口语情景对话");
        assertEquals("503", Screens.nextIntent().getStringExtra("extra_data_1"));

        // tv_all opens the list on its first tab, 全部 (all), with the same courses in the same
        // order as the tab's hot list.
        Screens.tap(main, "tv_all");
        CourseChannelListActivity all = (CourseChannelListActivity) Screens.next();
        Screens.idle(1500);
        assertEquals(0, all.getTabLayout().getSelectedTabPosition());
        assertEquals("全部\n同步课程\n口语专项\n听力专项\n", Screens.texts(all.getTabLayout()));
        assertEquals("作业\n初中英语听说（七年级）\n紧扣七年级教材的听说同步课程，每单元包含词汇、对话和朗读练习。\n入门\n2人学过\n"
                        + "英语听力入门\n从数字和时间开始，打好听力基础。\n入门\n1人学过\n"
                        + "英语口语情景对话\n在校园情景中练习口语，按顺序解锁卡片。\n入门\n1人学过\n",
                Screens.texts(all.getViewPager()));
    }

    @Test
    public void aChannelListTheSystemRecreatesKeepsItsChannelsCourses() {
        Activity main = courseTab("liming");
        Screens.tapText(Screens.view(main, "recycler_channel"), "口语专项");
        // Built from the recorded intent with Robolectric rather than taken with Screens.next, so
        // the controller can recreate it.
        ActivityController<CourseChannelListActivity> opened =
                Robolectric.buildActivity(CourseChannelListActivity.class, Screens.nextIntent()).setup();
        Screens.idle(1500);

        // as after turning the phone: the system builds the screen and its pages anew from their state
        opened.recreate();
        Screens.idle(1500);
        CourseChannelListActivity list = opened.get();
        String shown = Screens.texts(list.getViewPager());
        assertTrue(shown, shown.contains("英语口语情景对话"));
        assertFalse(shown, shown.contains("初中英语听说（七年级）") || shown.contains("英语听力入门"));
        Screens.tapText(list.getViewPager(), "英语口语情景对话");
        assertEquals("503", Screens.nextIntent().getStringExtra("extra_data_1"));
    }

    @Test
    public void teacherSeesHowOftenEachCourseWasPublished() {
        Activity main = courseTab("wangfang");
        // For the teacher account the same rows show publish counts instead of learner counts, and
        // a course never published shows 0.
        String hot = Screens.texts(Screens.view(main, "recycler_study"));
        assertTrue(hot, hot.contains("初中英语听说（七年级）\n紧扣七年级教材的听说同步课程，每单元包含词汇、对话和朗读练习。\n入门\n2人发布过\n"));
        assertTrue(hot, hot.contains("英语口语情景对话\n在校园情景中练习口语，按顺序解锁卡片。\n入门\n0人发布过\n"));
        assertFalse(hot, hot.contains("人学过"));
    }

    @Test
    public void aSchoolWithoutCoursesShowsTheChannelsButNoCourseLists() {
        Store store = StubBackend.store();
        // The user is added only when absent, since the store may already hold it from an earlier
        // test.
        if (store.userByLogin("sunli") == null) {
            Store.User u = new Store.User();
            u.id = "10099";
            u.name = "孙丽";
            u.username = "sunli";
            u.password = "Student123";
            // The school given here has no courses in the store's data, which this test relies on.
            u.schId = "3";
            u.ssoId = "u-6f1c2a10099";
            store.users.add(u);
        }
        Activity main = courseTab("sunli");

        // The channel row stays the same; only the course sections are hidden when the school has
        // no courses.
        assertEquals("同步课程\n口语专项\n听力专项\n全部课程\n", Screens.texts(Screens.view(main, "recycler_channel")));
        assertEquals(View.GONE, Screens.view(main, "tv_study").getVisibility());
        assertEquals(View.GONE, Screens.view(main, "recycler_study").getVisibility());
        assertEquals(View.GONE, Screens.view(main, "recycler_channel_info").getVisibility());
    }
}

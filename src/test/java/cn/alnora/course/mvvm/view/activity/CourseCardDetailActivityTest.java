/*
 * Walks a student or a teacher from the Course tab into a course's unit cards. It checks the card
 * pager, the catalogue drawer, the leaderboard with its likes, and what tapping a card's task
 * starts. cards reaches the card screen through the Screens helpers and open, which idles after
 * each start so that the new screen's data has loaded. pager, card and likeOf then look inside the
 * screens by resource name. Tests that add to the stub backend's store remove the addition in a
 * finally block, so later tests see only the seeded data.
 */
package cn.alnora.course.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.learning.student.mvvm.view.activity.StudentMyselfStudyActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A unit's cards reached from the Course tab through a course's home, their leaderboard
 * with likes, and a card's study task handed to the H5 player (its start only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CourseCardDetailActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** Opens the activity the app started last, and lets it load. */
    private static Activity open() {
        Activity next = Screens.next();
        Screens.idle(1500);
        return next;
    }

    /** The Course tab, the hot course of that name, its study button: the cards of its first unit. */
    private static Activity cards(String login, String course) {
        Activity main = Screens.home(login);
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(1).performClick();
        Screens.idle(1500);
        // The course is tapped by its title in the study list; on the course home that opens,
        // tv_go starts the card screen.
        Screens.tapText(Screens.view(main, "recycler_study"), course);
        Screens.tap(open(), "tv_go");
        return open();
    }

    private static ViewPager2 pager(Activity cards) {
        return (ViewPager2) Screens.view(cards, "vp_card_detail");
    }

    /** The card at this place in the unit, as laid out in the pager. */
    private static View card(Activity cards, int index) {
        // ViewPager2 holds its pages in an inner RecyclerView at child 0; the card asked for must
        // already be laid out, or there is no view holder for it.
        RecyclerView list = (RecyclerView) pager(cards).getChildAt(0);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** The like count (a tap likes or takes the like back) in the leaderboard row of that student. */
    private static View likeOf(Activity rank, String name) {
        // Rows are matched by the student's name, and only the rows currently laid out are
        // searched.
        ViewGroup rows = (ViewGroup) Screens.view(rank, "recycler_rank");
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.text(rows.getChildAt(i), name) != null) {
                return Screens.view(rows.getChildAt(i), "tv_like_number");
            }
        }
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void goingOnOpensTheFirstUndoneCardAndShowsEachCardsProgress() {
        Activity cards = cards("liming", "英语口语情景对话");

        // Item 1 is current because the first card is complete, at 100%, and the second card is
        // the first one not yet done.
        assertEquals(1, pager(cards).getCurrentItem());
        String first = Screens.texts(card(cards, 0));
        assertTrue(first, first.startsWith("01\n问路与指路\n预计6分钟完成\n"));
        // The first card shows its rank, its completion, its three task types and a score of 88.
        assertTrue(first, first.contains("全校排名第1名\n100%\n情景视频\n人机对话\n对话测评\n88\n"));
        String second = Screens.texts(card(cards, 1));
        assertTrue(second, second.contains("0人学过\n查看排名\n0%\n情景视频\n对话测评\n"));
    }

    @Test
    public void theCatalogueDrawerOpensACardOfAnotherUnit() {
        Activity cards = cards("liming", "初中英语听说（七年级）");
        // The right-hand title button opens the catalogue drawer, whose list is the first child of
        // the drawer layout.
        Screens.tap(cards, "base_fl_custom_title_right_one");
        Screens.idle(1000);
        ExpandableListView catalogue = (ExpandableListView) ((ViewGroup) Screens.view(cards, "right_side_layout")).getChildAt(0);
        // Expands group 1, the second unit; the expected text lists both units with their cards,
        // in layout order.
        catalogue.expandGroup(1);
        Screens.idle(300);
        assertEquals("1.第一单元 问候与介绍\n1\n核心词汇跟读\n2\n情景对话\n2.第二单元 我的家庭\n1\n短文朗读\n", Screens.texts(catalogue));

        // getChildAt(row) treats the flat position as a child index, which holds while the list is
        // scrolled to its top.
        int row = catalogue.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        catalogue.performItemClick(catalogue.getChildAt(row), row, catalogue.getItemIdAtPosition(row));
        Screens.idle(1500);
        String shown = Screens.texts(card(cards, 0));
        // Opening a card of another unit reloads the pager with just that card, so the item count
        // is 1.
        assertTrue(shown, shown.startsWith("01\n任务\n短文朗读\n"));
        assertEquals(1, ((RecyclerView) pager(cards).getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void aCardOfACourseGivenToHerClassButOutsideItsTasksGoesToHerSelfStudy() {
        // Adds a task for the student's class that covers one card of course 504. It runs from the
        // start of yesterday until just before the start of the fourth day ahead.
        Store store = StubBackend.store();
        Store.Task given = new Store.Task();
        given.id = "704";
        given.name = "听力入门第一课";
        given.type = 1;
        given.classId = "301";
        given.teacherId = "10002";
        given.courseId = "504";
        given.cardIds.add("50411");
        given.startTime = store.dayStart(-1);
        given.endTime = store.dayStart(4) - 1;
        store.tasks.add(given);
        try {
            Activity cards = cards("liming", "英语听力入门");
            // After the task on card 1 is tapped, the second tab of the self-study screen must
            // list it.
            Screens.tapText(card(cards, 1), "时间听写");
            Screens.idle(1000);
            Activity self = Screens.start(StudentMyselfStudyActivity.class);
            ((TabLayout) Screens.view(self, "base_tab_layout")).getTabAt(1).select();
            Screens.idle(1500);
            assertTrue(Screens.texts(self), Screens.texts(self).contains("听时间"));
        } finally {
            store.tasks.remove(given);
        }
    }

    @Test
    public void aTeacherOpeningACardKeepsTheTicketOfHerSession() {
        Activity main = Screens.home("wangfang");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(1).performClick();
        Screens.idle(1500);
        Screens.tapText(Screens.view(main, "recycler_study"), "初中英语听说（七年级）");
        Activity home = open();
        ((TabLayout) Screens.view(home, "tab_layout")).getTabAt(1).select();
        Screens.idle(1000);
        Screens.tapText(Screens.view(home, "view_pager2"), "1.第一单元 问候与介绍");
        Screens.idle(300);
        Screens.tapText(Screens.view(home, "view_pager2"), "情景对话");
        open();
        // Opening a card as a teacher must leave the ticket in the user info equal to the
        // session's service ticket.
        assertEquals(UserSession.getServiceTicket(), UserSession.getUserInfo().ticket);
    }

    @Test
    public void aCardNobodyFinishedHasAnEmptyLeaderboard() {
        Activity cards = cards("liming", "英语口语情景对话");
        Screens.tapText(card(cards, 1), "查看排名");
        // With nobody finished, the leaderboard shows only the prompt, the empty notice and the
        // details label.
        assertEquals("完成卡片中的任务后即可查看自己的成绩\n暂无数据\n详情\n", Screens.texts(open()));
    }

    @Test
    public void aLockedCardOfTheSequentialCourseStaysShutAndAnOpenOneStartsThePlayer() {
        Activity cards = cards("liming", "英语口语情景对话");

        // 503 unlocks its cards in order: the third waits for the second
        Screens.tapText(card(cards, 2), "点餐图文");
        // A locked card starts nothing.
        assertNull(Screens.nextIntent());

        Screens.tapText(card(cards, 1), "情景视频");
        // The open card's video task starts EmbeddedWebViewActivity with the courseware path and
        // an extra_data_1 of 5.
        Intent play = Screens.nextIntent();
        assertEquals(EmbeddedWebViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("503/courseware/5031/50312/g1", play.getStringExtra("webview_url"));
        assertEquals(5, play.getIntExtra("extra_data_1", 0));
    }

    @Test
    public void leaderboardShowsTheSchoolsScoresAndKeepsALikeOnTheServer() {
        Activity cards = cards("chenjing", "初中英语听说（七年级）");
        // The rank intent is kept and started again after each like, so every check reads a
        // freshly opened leaderboard.
        Screens.tapText(card(cards, 0), "全校排名第1名");
        Intent rankIntent = Screens.nextIntent();
        cards.startActivity(rankIntent);
        Activity rank = open();

        // her own summary, then the school's best first; she liked 李明's result before
        String shown = Screens.texts(rank);
        assertTrue(shown, shown.contains("5分钟\n学习时长\n2个任务\n完成任务\n92分\n平均成绩\n"));
        assertTrue(shown, shown.contains("陈静\n0\n92分\n李明\n1\n86分\n"));

        // Likes are tapped on the first leaderboard while each check reads a new one, so the
        // counts must come from the server. The first tap takes the earlier like back, 1 to 0, the
        // second gives it again, 0 to 1, and the viewer's own row never reaches 1.
        likeOf(rank, "李明").performClick();
        Screens.idle(1000);
        cards.startActivity(rankIntent);
        shown = Screens.texts(open());
        assertTrue(shown, shown.contains("李明\n0\n86分\n"));

        likeOf(rank, "李明").performClick();
        Screens.idle(1000);
        cards.startActivity(rankIntent);
        shown = Screens.texts(open());
        assertTrue(shown, shown.contains("李明\n1\n86分\n"));
        assertFalse(shown, shown.contains("陈静\n1\n"));
    }
}

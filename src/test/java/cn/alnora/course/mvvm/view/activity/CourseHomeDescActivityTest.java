/*
 * Drives the course home screen with Robolectric on a tall screen. Each test signs a user in from
 * the stub store and reaches the home either from the Course tab's hot list or from a hand-built
 * intent. It then idles so the backend replies land, and reads texts and visibilities by view id
 * name. The helpers keep the order tap, Screens.next, idle, so every read sees a loaded screen.
 * Outgoing intents are caught with Screens.nextIntent and checked for their target class and
 * serialized extras. The After hook signs out so no test inherits another's login.
 */
package cn.alnora.course.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.mvvm.view.activity.CourseTaskEditActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A course's home: its introduction and catalogue, joining or going on, the teacher's publish. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CourseHomeDescActivityTest {

    @After
    public void signOut() {
        // Every test signs in on its own, so clearing the login here keeps one test's user from
        // carrying into the next.
        ViewUtils.clearLoginInfo();
    }

    /** The Course tab, then the hot course of that name: its home. */
    private static Activity courseHome(String login, String course) {
        Activity main = Screens.home(login);
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(1).performClick();
        // Child 1 of the bottom navigation is the Course tab; the idle lets its lists load before
        // a row is looked up by its text.
        Screens.idle(1500);
        Screens.tapText(Screens.view(main, "recycler_study"), course);
        // Tapping the course row starts the home, and again() picks up that newly started
        // activity.
        return again();
    }

    /** Opens the activity the app started last, and lets it load. */
    private static Activity again() {
        // Screens.next gives the activity of the intent started last; the fixed idle lets its
        // backend calls finish before the caller reads it.
        Activity next = Screens.next();
        Screens.idle(1500);
        return next;
    }

    /**
     * The label of tv_go changes with role and enrolment, so tests compare it to tell the screen's
     * state.
     */
    private static String goText(Activity home) {
        return ((TextView) Screens.view(home, "tv_go")).getText().toString();
    }

    @Test
    public void studentJoinsACourseThenItsHomeOffersToGoOn() {
        Activity home = courseHome("chenjing", "初中英语听说（七年级）");
        String shown = Screens.texts(home);
        // The whole text is passed as the failure message so a failing check prints what was on
        // screen; the newlines after the tab titles require them adjacent and in order.
        assertTrue(shown, shown.contains("初中英语听说（七年级）") && shown.contains("2人学过") && shown.contains("简介\n目录\n"));
        assertEquals("加入学习", goText(home));
        // The count of publishing teachers is hidden for a student.
        assertEquals(View.GONE, Screens.view(home, "tv_num_teacher").getVisibility());

        ((TabLayout) Screens.view(home, "tab_layout")).getTabAt(1).select();
        // Selecting tab 1 moves the pager to the catalogue page; the idle lets that page build
        // before its texts are read.
        Screens.idle(1000);
        shown = Screens.texts(Screens.view(home, "view_pager2"));
        assertTrue(shown, shown.contains("1.第一单元 问候与介绍\n2.第二单元 我的家庭\n"));

        Screens.tap(home, "tv_go");
        Intent cards = Screens.nextIntent();
        assertEquals(CourseCardDetailActivity.class.getName(), cards.getComponent().getClassName());
        BookUnitPackBean pack = (BookUnitPackBean) cards.getSerializableExtra("extra_data_1");
        assertEquals("501", pack.courseId);
        assertEquals("第一单元 问候与介绍", pack.bookUnit.name);
        // Joining from the home passes -1 rather than the position of a chosen card.
        assertEquals(-1, pack.index);
        // The caught intent is started by hand so the card screen loads and its first card title
        // can be checked.
        Activity study = Screens.start(CourseCardDetailActivity.class, cards);
        Screens.idle(1500);
        assertTrue(Screens.texts(study).contains("核心词汇跟读"));

        // the server now has her in the course: this home and a new one offer to go on
        assertEquals("继续学习", goText(home));
        // Restarting with the same intent builds a fresh home, which must learn the joined state
        // from the server rather than from the first screen's fields.
        home.startActivity(home.getIntent());
        assertEquals("继续学习", goText(again()));
    }

    @Test
    public void aTaskThatGivesNoUnitsOpensNoCards() {
        Activity main = Screens.home("liming");
        Intent task = new Intent(main, CourseHomeDescActivity.class).putExtra("extra_data_1", "501")
                .putExtra("extra_data_4", new BookUnitPackBean(new ArrayList<>()));
        Activity home = Screens.start(CourseHomeDescActivity.class, task);
        Screens.idle(1500);
        Screens.tap(home, "tv_go");
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherSeesTheLearnersOfACourseThatAStudentTookUpForSelfStudy() {
        // 李明 added one of its cards to his self-study
        Activity home = courseHome("wangfang", "英语听力入门");
        // A single card taken up for self-study is enough to count the student as a learner of the
        // course.
        assertEquals("1人学过", ((TextView) Screens.view(home, "tv_num_student")).getText().toString());
    }

    @Test
    public void teacherPublishesTheCourseFromItsHome() {
        Activity home = courseHome("wangfang", "初中英语听说（七年级）");
        // For a teacher the button publishes instead of joining, and the teacher count is shown.
        assertEquals("立即发布", goText(home));
        assertEquals("2位老师发布过", ((TextView) Screens.view(home, "tv_num_teacher")).getText().toString());

        Screens.tap(home, "tv_go");
        Intent publish = Screens.nextIntent();
        assertEquals(CourseTaskEditActivity.class.getName(), publish.getComponent().getClassName());
        // The edit screen opens in create mode with the course bean; its structure JSON is checked
        // for one of the course's card ids.
        assertEquals("create", publish.getStringExtra("task_manege_type"));
        CommonCourseBean course = (CommonCourseBean) publish.getSerializableExtra("extra_data_1");
        assertEquals("501", course.id);
        assertTrue(course.structureJson.contains("50121"));
    }

    @Test
    public void aTeacherWhoseSchoolDoesNotPublishGetsNoPublishButton() {
        Store store = StubBackend.store();
        // The null check adds the extra teacher only once, so a repeat run against the same store
        // adds no duplicate user.
        if (store.userByLogin("zhouqiang") == null) {
            Store.User u = new Store.User();
            u.id = "10098";
            u.name = "周强";
            u.username = "zhouqiang";
            u.password = "Teacher456";
            u.roleType = 1;
            u.schId = "2";
            u.ssoId = "u-6f1c2a10098";
            store.users.add(u);
        }
        // 青松外国语学校 manages its courses itself (schMgtMode 0)
        Activity home = courseHome("zhouqiang", "英语口语情景对话");
        // Without the publish button and the teacher count, this teacher's home only presents the
        // course.
        assertEquals(View.GONE, Screens.view(home, "tv_go").getVisibility());
        assertEquals(View.GONE, Screens.view(home, "tv_num_teacher").getVisibility());
    }

    @Test
    public void teacherOpensACardFromTheCatalogueWithoutStudentProgress() {
        Activity home = courseHome("wangfang", "初中英语听说（七年级）");
        ((TabLayout) Screens.view(home, "tab_layout")).getTabAt(1).select();
        Screens.idle(1000);
        View catalogue = Screens.view(home, "view_pager2");
        Screens.tapText(catalogue, "1.第一单元 问候与介绍");
        Screens.idle(300);
        // Tapping a unit row expands it in place, listing its cards numbered within the unit ahead
        // of the next unit.
        String units = Screens.texts(catalogue);
        assertTrue(units, units.contains("1.第一单元 问候与介绍\n1\n核心词汇跟读\n2\n情景对话\n2.第二单元 我的家庭\n"));
        Screens.tapText(catalogue, "情景对话");
        Activity cards = again();

        // The card pager opens on the tapped card, which is second in its unit, so its position is
        // 1.
        assertEquals(1, ((ViewPager2) Screens.view(cards, "vp_card_detail")).getCurrentItem());
        String shown = Screens.texts(cards);
        assertTrue(shown, shown.contains("核心词汇跟读\n预计5分钟完成\n日常生活\n七年级\n模仿朗读\n跟读本单元的核心词汇\n2人学过\n查看排名\n词汇学习\n"));
        // No percent sign anywhere, because a teacher has no study progress of their own to show.
        assertFalse(shown, shown.contains("%"));
    }
}

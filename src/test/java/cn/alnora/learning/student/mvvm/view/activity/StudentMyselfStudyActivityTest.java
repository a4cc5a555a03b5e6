/*
 * Drives the self-study screen under Robolectric against the stub backend. Each test signs in
 * through Screens.home, taps the home entry and reads the two tabs' lists. The helpers find each
 * list by its fragment's type and lay it out at a fixed size so that its rows exist. The course
 * tab is read first, and showTraining must select tab 1 before the card list is looked up. The
 * refusal test changes the student's school in the store, so signOut puts schId back to "1" and
 * clears the login, keeping tests from seeing each other's state.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.mvvm.view.activity.CourseCardDetailActivity;
import cn.alnora.course.mvvm.view.activity.CourseHomeDescActivity;
import cn.alnora.learning.student.mvvm.view.fragment.StudentMyCourseFragment;
import cn.alnora.learning.student.mvvm.view.fragment.StudentMyTrainFragment;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My self-study (home → 我的自学): the courses and the training cards the student took up. */
@RunWith(RobolectricTestRunner.class)
public class StudentMyselfStudyActivityTest {

    @After
    public void signOut() {
        // Restores the school that the refusal test switches to "3"; without this, later tests
        // would see a school with no training tags.
        StubBackend.store().userByLogin("liming").schId = "1";
        ViewUtils.clearLoginInfo();
    }

    /**
     * Returns the activity started by the tap; the 1500 ms idle lets the first tab's list load
     * before the caller reads it.
     */
    private static Activity openSelfStudy(String login) {
        Activity main = Screens.home(login);
        Screens.tap(main, "ll_leas_myself_study");
        Activity study = Screens.next();
        Screens.idle(1500);
        return study;
    }

    private static void showTraining(Activity study) {
        ((TabLayout) Screens.view(study, "base_tab_layout")).getTabAt(1).select();
        // Idles so that the training fragment, made on selection, can load its rows before anyone
        // looks them up.
        Screens.idle(1500);
    }

    private static BaseRecyclerLoadFragment<?, ?> page(Activity study, Class<?> type) {
        // Takes the first attached fragment of the given class; get() throws
        // NoSuchElementException while that tab has not been created, so StudentMyTrainFragment
        // needs showTraining first.
        return (BaseRecyclerLoadFragment<?, ?>) ((FragmentActivity) study).getSupportFragmentManager().getFragments()
                .stream().filter(type::isInstance).findFirst().get();
    }

    private static RecyclerView list(Activity study, Class<?> type) {
        RecyclerView list = page(study, type).getRecyclerView();
        // A RecyclerView binds only the rows that fit its bounds; measuring it exactly 1080 by
        // 20000 pixels makes every row of these short lists a child that tapRow can see.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static void tapRow(RecyclerView list, String text) {
        // Matches the first child whose joined texts contain the text, and searches only children
        // that are laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure lists every text of the list, so a missing or renamed row shows what was
        // there instead.
        throw new AssertionError("no row " + text + " in\n" + Screens.texts(list));
    }

    @Test
    public void selfStudyListsTheCoursesAndTrainingCardsAndOpensThem() {
        Activity study = openSelfStudy("liming");
        assertTrue(Screens.texts(study).contains("我的课程\n能力训练"));
        RecyclerView courses = list(study, StudentMyCourseFragment.class);
        assertTrue(Screens.texts(courses).contains("英语口语情景对话"));
        tapRow(courses, "英语口语情景对话");
        Intent course = Screens.nextIntent();
        assertEquals(CourseHomeDescActivity.class.getName(), course.getComponent().getClassName());
        // The course screen gets the tapped row's value in extra_data_1; 503 is the value the stub
        // store holds for this course.
        assertEquals("503", course.getStringExtra("extra_data_1"));

        // the card with its tags from the catalogue; the school's licence holds both training tags: it opens
        showTraining(study);
        RecyclerView cards = list(study, StudentMyTrainFragment.class);
        // The row's texts are joined by newlines in the order the card shows them: title, tags,
        // learner count and duration.
        assertTrue(Screens.texts(cards), Screens.texts(cards).contains("听数字\n日常生活\n七年级\n听后选择\n听力\n1人学过\n5分钟"));
        tapRow(cards, "听数字");
        Intent card = Screens.nextIntent();
        assertEquals(CourseCardDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("听数字", card.getStringExtra("extra_data_3"));
        // the card page finds it in its course
        Activity page = Screens.start(CourseCardDetailActivity.class, card);
        Screens.idle(1500);
        assertTrue(Screens.texts(page), Screens.texts(page).startsWith("01\n听数字\n预计5分钟完成\n"));
    }

    @Test
    public void aCardOutsideTheSchoolsTrainingLicenceIsRefused() {
        // the student's school is one without any training tags
        Store.User liming = StubBackend.store().userByLogin("liming");
        // School "3" has no training tags in the stub store, so the tap must end in a toast and
        // start nothing.
        liming.schId = "3";
        Activity study = openSelfStudy("liming");
        showTraining(study);
        tapRow(list(study, StudentMyTrainFragment.class), "听数字");

        assertEquals("暂无该训练的使用权限", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent());
    }

    @Test
    public void aStudentWithoutSelfStudySeesTheEmptyNoteOnBothTabs() {
        // chenjing has no self-study in the stub store; the whole fragment view is read on each
        // tab, since the empty note shows there instead of list rows.
        Activity study = openSelfStudy("chenjing");
        String courses = Screens.texts(page(study, StudentMyCourseFragment.class).getView());
        assertTrue(courses, courses.contains("还没有自学内容哦"));
        showTraining(study);
        String cards = Screens.texts(page(study, StudentMyTrainFragment.class).getView());
        assertTrue(cards, cards.contains("还没有自学内容哦"));
    }
}

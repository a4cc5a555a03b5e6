/*
 * Checks the main screen's bottom bar for each role, and what a tap on a tab shows. Students get
 * five tabs and teachers four, with no interact tab, so the same child index means different
 * screens for the two roles. shownFragments lists only fragments that are added and not hidden, so
 * each assertion shows exactly one tab's screen is visible. The last test checks that a route
 * repeated within a second starts one screen, and that each provider lookup returns its own
 * instance.
 */
package cn.alnora.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.alnora.commonsdk.router.fragment.my.MyFragmentProvider;
import cn.alnora.interact.mvvm.view.fragment.InteractFragment;
import cn.alnora.learning.student.mvvm.view.activity.StudentMyselfStudyActivity;
import cn.alnora.learning.student.mvvm.view.fragment.LearningStudentFragment;
import cn.alnora.learning.teacher.mvvm.view.fragment.LearningTeacherFragment;
import cn.alnora.my.mvvm.view.fragment.MyFragment;
import cn.alnora.testing.Screens;

import com.xiaojinzi.component.impl.service.ServiceManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ViewGroup tabs(Activity main) {
        return (ViewGroup) Screens.view(main, "bnv_bottom");
    }

    private static List<Class<?>> shownFragments(Activity main) {
        // Fragments of other tabs can remain added, so filtering out hidden ones leaves only the
        // fragment on screen.
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isAdded() && !f.isHidden()).map(Fragment::getClass).collect(Collectors.toList());
    }

    @Test
    public void studentGetsFiveTabsAndATapShowsThatTabsScreen() {
        Activity main = Screens.home("liming");
        // The text order follows the child order, so index 3 is interact and index 4 is My for a
        // student.
        assertEquals("首页\n课程\n训练\n互动\n我的\n", Screens.texts(tabs(main)));
        assertEquals(List.of(LearningStudentFragment.class), shownFragments(main));

        tabs(main).getChildAt(3).performClick();
        // Idling lets the fragment transaction started by the click commit before the fragments
        // are read.
        Screens.idle(500);
        assertEquals(List.of(InteractFragment.class), shownFragments(main));
        tabs(main).getChildAt(4).performClick();
        Screens.idle(500);
        assertEquals(List.of(MyFragment.class), shownFragments(main));
    }

    @Test
    public void teacherGetsFourTabsWithoutPairWork() {
        Activity main = Screens.home("wangfang");
        assertEquals("首页\n课程\n训练\n我的\n", Screens.texts(tabs(main)));
        assertEquals(List.of(LearningTeacherFragment.class), shownFragments(main));
        // With no interact tab, index 3 is My for a teacher.
        tabs(main).getChildAt(3).performClick();
        Screens.idle(500);
        assertEquals(List.of(MyFragment.class), shownFragments(main));
    }

    @Test
    public void aRouteRepeatedWithinASecondOpensOneScreenAndProvidersAreNotShared() {
        Activity main = Screens.home("liming");
        Screens.tap(main, "ll_leas_myself_study");
        Screens.tap(main, "ll_leas_myself_study");
        // Two taps on the same entry give a single intent. The next nextIntent returning null
        // shows no second screen was queued.
        assertEquals(StudentMyselfStudyActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        assertNull(Screens.nextIntent());

        // the providers are declared singleTon = false: each asks gets its own, with its own fragment
        MyFragmentProvider first = ServiceManager.get(MyFragmentProvider.class);
        MyFragmentProvider second = ServiceManager.get(MyFragmentProvider.class);
        assertNotSame(first, second);
        // Each provider also makes its own fragment, so two lookups never share a MyFragment.
        assertNotSame(first.getMyFragment(), second.getMyFragment());
    }
}

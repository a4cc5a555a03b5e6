/*
 * Signs in as a student, opens the homework list from home, and checks the status tabs, their rows
 * and what each row's button starts. tab() selects a tab, picks the page whose task_status
 * argument equals the tab index, and lays its RecyclerView out large enough to bind every row.
 * tapButton then finds a row by its text and clicks its button. The last test takes the student
 * out of class 301 in the store while the list is open; the after-method puts the id back so the
 * other tests see the student in the class.
 */
package cn.alnora.test.student.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.Store;
import cn.alnora.test.student.mvvm.view.fragment.AssignmentTestListFragment;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The student's homework and tests (home → 作业测试), by status, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentTestListActivityTest {

    @After
    public void signOut() {
        List<String> students = StubBackend.store().clazz("301").studentIds;
        // The contains check stops a second copy from being added when a test never removed the
        // id.
        if (!students.contains("10001")) {
            // Inserted at index 0, the front of the class's student list.
            students.add(0, "10001");
        }
        ViewUtils.clearLoginInfo();
    }

    private static Activity openList() {
        Activity main = Screens.home("liming");
        Screens.tap(main, "ll_my_assignment");
        Activity list = Screens.next();
        // Lets the list's first load finish before the caller reads tabs or rows.
        Screens.idle(1500);
        return list;
    }

    /** Shows the tab and returns its list, laid out. */
    private static RecyclerView tab(Activity list, int status) {
        ((TabLayout) Screens.view(list, "base_tab_layout")).getTabAt(status).select();
        Screens.idle(1500);
        // The tab position and the task_status argument are taken as the same number;
        // findFirst().get() throws when no page of that status exists yet.
        AssignmentTestListFragment page = (AssignmentTestListFragment) ((FragmentActivity) list).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof AssignmentTestListFragment
                        && f.getArguments().getInt("task_status") == status).findFirst().get();
        RecyclerView rows = page.getRecyclerView();
        // An exact 1080 by 20000 measure and layout make the RecyclerView bind every row as a
        // child; without a layout it has none and tapButton finds nothing.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows;
    }

    /** Taps the row's button (去完成 / 查看详情). */
    private static void tapButton(RecyclerView rows, String title) {
        // Only laid-out children are searched, which is why tab() must have laid the list out
        // first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains(title)) {
                Screens.view(rows.getChildAt(i), "tv_check_detail").performClick();
                Screens.idle(1500);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in\n" + Screens.texts(rows));
    }

    @Test
    public void theListCountsEachStatusAndOpenWorkOpensItsExercise() {
        Activity list = openList();
        String shown = Screens.texts(list);
        // Each tab title carries its count in brackets, and all three come from the one load.
        assertTrue(shown, shown.contains("未提交(1)\n进行中(2)\n已结束(1)"));
        RecyclerView open = tab(list, 0);
        String rows = Screens.texts(open);
        assertTrue(rows, rows.contains("小组作业\n家庭成员小组对话\n初中英语听说（七年级）\n七年级1班\n"));
        // An unsubmitted row ends with its to-do button text.
        assertTrue(rows, rows.endsWith("去完成\n"));

        tapButton(open, "家庭成员小组对话");
        Intent exercise = Screens.nextIntent();
        assertEquals(EmbeddedWebViewActivity.class.getName(), exercise.getComponent().getClassName());
        // The exercise screen gets its data in numbered extras: a number, the player path with the
        // homework id after the hash, and the class id as a long.
        assertEquals(9, exercise.getIntExtra("extra_data_1", 0));
        assertEquals("/uex/_exerciseType_4/_curriculaId_5012/_homeClassId_30102/_for_default/_endTime_0/_limitDay_0/preview.html#/9005/courseware/",
                exercise.getStringExtra("extra_data_2"));
        assertEquals(301L, exercise.getLongExtra("extra_data_4", 0));
    }

    @Test
    public void handedInWorkOpensItsAnswersExceptAPersonalPeerReview() {
        Activity list = openList();
        RecyclerView handedIn = tab(list, 1);
        String rows = Screens.texts(handedIn);
        // Each handed-in row shows its score on the line after its title.
        assertTrue(rows, rows.contains("第一单元 听说作业\n16\n") && rows.contains("看图写话\n12\n"));

        tapButton(handedIn, "第一单元 听说作业");
        Intent answers = Screens.nextIntent();
        assertEquals(EmbeddedWebViewActivity.class.getName(), answers.getComponent().getClassName());
        assertTrue(answers.getStringExtra("extra_data_2"),
                answers.getStringExtra("extra_data_2").endsWith("/preview.html#/9001/courseware/u0/u0g-dtk/p_report?sequence=review"));
        tapButton(handedIn, "看图写话");
        // The peer-reviewed writing row's button starts nothing for the student.
        assertNull(Screens.nextIntent());

        // the test ended two days ago; its answers open one day after the end
        Screens.idle(1000);
        RecyclerView ended = tab(list, 2);
        assertTrue(Screens.texts(ended), Screens.texts(ended).contains("第一单元 小测验"));
        tapButton(ended, "第一单元 小测验");
        // The ended test opens the same report path as handed-in work, under its own homework id.
        assertTrue(Screens.nextIntent().getStringExtra("extra_data_2").contains("#/9002/courseware/u0/u0g-dtk/p_report"));
    }

    @Test
    public void aStudentNoLongerInTheClassIsRefusedWithTheServersMessage() {
        Activity list = openList();
        RecyclerView open = tab(list, 0);
        // the teacher takes the student out of the class meanwhile
        Store.Clazz clazz = StubBackend.store().clazz("301");
        // The store changes after the list has loaded, so the row is still shown and only the
        // server's check at tap time refuses.
        clazz.studentIds.remove("10001");
        tapButton(open, "家庭成员小组对话");

        // The refusal shows the server's message as a toast, and no exercise screen is started.
        assertEquals("你不在该作业的班级中", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent());
    }
}

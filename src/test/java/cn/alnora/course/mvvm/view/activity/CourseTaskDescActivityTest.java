/*
 * Checks the course task description screen, reached by tapping a task on the student's home or by
 * starting it directly. A direct start puts the task id in extra_data_1 and the task type in
 * extra_data_2. Some tests add tasks or scores to the shared stub Store or shift its clock. They
 * undo each change in a finally block, because the store outlives a single test. Every read
 * follows an idle, and the helpers return the activity started last, so a test always acts first
 * and calls open() before reading.
 */
package cn.alnora.course.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An assigned course task opened from the student's home: its description and how the class studies it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CourseTaskDescActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** Opens the activity the app started last, and lets it load. */
    private static Activity open() {
        // Returns the activity started most recently, after a fixed wait so its backend calls have
        // been answered.
        Activity next = Screens.next();
        Screens.idle(1500);
        return next;
    }

    /** The task of that name tapped in the student's home. */
    private static Activity taskFromHome(String login, String task) {
        Activity main = Screens.home(login);
        // The whole decor view is searched for the task name, since the task sits somewhere in the
        // home screen's lists.
        Screens.tapText(main.getWindow().getDecorView(), task);
        return open();
    }

    /** The task's screen as its route opens it: task 701, a course task (type 2). */
    private static Activity task701(String login) {
        // Signing in directly sets the login that the hand-built intent relies on, without going
        // through the home screen.
        StubBackend.signIn(login);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CourseTaskDescActivity.class)
                .putExtra("extra_data_1", "701").putExtra("extra_data_2", 2);
        Activity desc = Screens.start(CourseTaskDescActivity.class, intent);
        Screens.idle(1500);
        return desc;
    }

    private static String status(Activity desc) {
        TextView status = (TextView) Screens.view(desc, "tv_task_status");
        // A hidden status reads as an empty string, so callers compare one value whether or not
        // the view is shown.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    @Test
    public void taskShowsItsDescriptionProgressAndTheClassesStudyStatus() {
        Activity desc = taskFromHome("liming", "第一单元课后练习");

        Store.Task task = StubBackend.store().tasks.get(0);
        // The task's start and end times are formatted with the same pattern the header uses, so
        // the expected text matches to the minute.
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        String shown = Screens.texts(desc);
        assertTrue(shown, shown.startsWith("第一单元课后练习\n任务时间：\n" + day.format(new Date(task.startTime)) + "-"
                + day.format(new Date(task.endTime)) + "\n发布老师：\n王芳\n班级：\n七年级1班\n"));
        assertTrue(shown, shown.contains("初中英语听说（七年级）\n紧扣七年级教材的听说同步课程，每单元包含词汇、对话和朗读练习。\n"));
        // 50% matches one of the task's two cards already done by this student.
        assertTrue(shown, shown.contains("\n50%\n"));
        // While the task is running and unfinished, the status line stays hidden.
        assertEquals("", status(desc));

        Screens.tap(desc, "tv_task_detail");
        shown = Screens.texts(open());
        // The detail screen opens with this student's study time.
        assertTrue(shown, shown.startsWith("已学习5分钟\n"));
        assertTrue(shown, shown.contains("平均5分钟\n已完成1张课程卡片\n仅剩1张课程卡片，加油完成吧\n"));
        // Scores follow, then their mean: 86 and 92 give 89.
        assertTrue(shown, shown.contains("86\n92\n平均89\n"));
    }

    @Test
    public void aTrainingTaskListsItsCardsAndOpensTheOneTapped() {
        Store store = StubBackend.store();
        Store.Task training = new Store.Task();
        training.id = "703";
        training.name = "听力训练";
        // A type 3 task lists its cards directly.
        training.type = 3;
        training.classId = "301";
        training.teacherId = "10002";
        training.courseId = "504";
        training.unitId = "5041";
        training.cardIds.add("50411");
        training.cardIds.add("50412");
        // Its window runs from the start of yesterday to just before the start of the fourth day
        // ahead, so it is open now.
        training.startTime = store.dayStart(-1);
        training.endTime = store.dayStart(4) - 1;
        store.tasks.add(training);
        // The finally block removes the added task even when an assertion fails, so later tests
        // see the stock store.
        try {
            Activity desc = taskFromHome("liming", "听力训练");
            String shown = Screens.texts(desc);
            assertTrue(shown, shown.contains("本任务需学习2张卡片\n"));
            // each card with its learners and length (its tags show once the Course tab has loaded them)
            assertTrue(shown, shown.contains("\n听数字\n") && shown.contains("\n1人学过\n5分钟\n听时间\n"));
            assertTrue(shown, shown.endsWith("训练任务\n"));

            Screens.tapText(Screens.view(desc, "recycler"), "听时间");
            BookUnitPackBean pack = (BookUnitPackBean) Screens.nextIntent().getSerializableExtra("extra_data_1");
            assertEquals("504", pack.courseId);
            assertEquals("703", pack.assignmentId);
            assertEquals(3, pack.assignmentType);
            // The pack carries the task id and type, and index is the tapped card's place in the
            // list: the second card gives 1.
            assertEquals(1, pack.index);
        } finally {
            store.tasks.remove(training);
        }
    }

    @Test
    public void aTaskNotYetJoinedOpensTheCourseHomeAndOnceJoinedGoesStraightToItsCards() {
        Activity desc = taskFromHome("chenjing", "第一单元课后练习");
        // She has not joined, so tapping the course opens its home with the task id in
        // extra_data_2, tying the join to the task.
        Screens.tapText(Screens.view(desc, "recycler"), "初中英语听说（七年级）");
        Intent homeIntent = Screens.nextIntent();
        assertEquals(CourseHomeDescActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertEquals("701", homeIntent.getStringExtra("extra_data_2"));
        // The caught intent is started from the task screen so the home is built as the app would
        // build it.
        desc.startActivity(homeIntent);
        Activity home = open();

        Screens.tap(home, "tv_go");
        Activity cards = open();
        // only the task's cards, going on after the one she has done
        String shown = Screens.texts(cards);
        assertTrue(shown, shown.contains("核心词汇跟读") && shown.contains("情景对话"));
        // The course's third card is not part of the task, so the pager leaves it out.
        assertFalse(shown, shown.contains("短文朗读"));
        assertEquals(1, ((ViewPager2) Screens.view(cards, "vp_card_detail")).getCurrentItem());

        // After joining, the same tap on the reopened task screen goes straight to the cards,
        // carrying the task id and only the task's two cards.
        desc.startActivity(desc.getIntent());
        Screens.tapText(Screens.view(open(), "recycler"), "初中英语听说（七年级）");
        Intent again = Screens.nextIntent();
        assertEquals(CourseCardDetailActivity.class.getName(), again.getComponent().getClassName());
        BookUnitPackBean pack = (BookUnitPackBean) again.getSerializableExtra("extra_data_1");
        assertEquals("701", pack.assignmentId);
        assertEquals(2, pack.bookUnit.nodes.size());
    }

    @Test
    public void aLateTaskAndAFinishedTaskSayWhereTheyStand() {
        Store store = StubBackend.store();
        // Shifting the store's clock six days ahead puts the task past its end; finally restores
        // the real clock for the other tests.
        store.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(6)));
        try {
            assertEquals("任务已截止", status(task701("liming")));
        } finally {
            store.setClock(Clock.systemDefaultZone());
        }

        // A score for the card still missing completes every card of the task for this student,
        // raising progress from 50% to 100%.
        Store.Score done = new Store.Score();
        done.userId = "10001";
        done.taskId = "701";
        done.cardId = "50112";
        done.score = 75;
        store.scores.add(done);
        try {
            Activity desc = task701("liming");
            assertEquals("你已完成该任务", status(desc));
            assertTrue(Screens.texts(desc).contains("\n100%\n"));
        } finally {
            store.scores.remove(done);
        }
    }

    @Test
    public void aTaskOfAnotherClassIsRefused() {
        Store store = StubBackend.store();
        // The task belongs to a class the student is not in, so the screen must show the retry
        // error and none of the task's data.
        Store.Task other = new Store.Task();
        other.id = "799";
        other.name = "别班的任务";
        other.classId = "303";
        other.courseId = "501";
        other.type = 1;
        store.tasks.add(other);
        try {
            StubBackend.signIn("liming");
            Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CourseTaskDescActivity.class)
                    .putExtra("extra_data_1", "799").putExtra("extra_data_2", 2);
            Activity desc = Screens.start(CourseTaskDescActivity.class, intent);
            Screens.idle(1500);
            String shown = Screens.texts(desc);
            assertTrue(shown, shown.contains("加载失败，点击重试"));
            assertFalse(shown, shown.contains("别班的任务"));
        } finally {
            store.tasks.remove(other);
        }
    }
}

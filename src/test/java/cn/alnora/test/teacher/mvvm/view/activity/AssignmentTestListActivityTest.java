/*
 * Drives a teacher's homework management end to end against the stub backend, then reads the
 * backend's state back as JSON to check what was saved. Before each test, reflection drops the
 * store's homework module state and clears ClickUtils' remembered taps, so no earlier change or
 * tap carries over. The after-method signs out and puts the store's clock back to the system
 * clock. settle() replaces a plain idle by running the main looper one task at a time and moving
 * the fake clock between tasks. Helpers open the list from the class menu, pick rows by title,
 * open row menus and dialogs, turn a picker's year, and feed results of activities started for a
 * result back by hand.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.contrarywind.view.WheelView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Clock;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * A teacher's homework and tests of a class, from the class menu's "作业管理": the list, editing
 * one, a new deadline, a redo, reviewing and marking what was handed in, reminding, ending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row of a list on screen
public class AssignmentTestListActivityTest {

    /**
     * Each test starts from the seeded homework, and with no tap remembered: the test's clock
     * starts again where the last test's began, which a phone's clock never does.
     */
    @Before
    public void seededHomeworkAndNoEarlierTaps() throws ReflectiveOperationException {
        // Removing the homework entry from moduleState means no homework change made by an earlier
        // test stays in the store.
        Field modules = Store.class.getDeclaredField("moduleState");
        modules.setAccessible(true);
        ((Map<?, ?>) modules.get(StubBackend.store())).remove("homework");
        // The remembered taps live in a static map, which outlives each test like the singleton
        // store.
        Field taps = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
    }

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
        // Only one test moves the store's clock; resetting it here keeps the others on the real
        // time.
        StubBackend.store().setClock(Clock.systemDefaultZone());
    }

    // ---- helpers

    /** As the teacher does: home, the class, the class menu's "作业管理". */
    private static Activity openList() {
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        FragmentActivity classTasks = (FragmentActivity) Screens.next();
        settle(500);
        // The class tasks screen's first fragment holds the title bar with the menu button.
        Fragment tasks = classTasks.getSupportFragmentManager().getFragments().get(0);
        Screens.view(tasks.getView(), "base_fl_custom_title_right_one").performClick();
        tapText(popup(), "作业管理");
        Activity list = Screens.next();
        settle(1000);
        return list;
    }

    private static View popup() {
        // The popup is taken from Robolectric's record of the latest one shown, so it must be the
        // one just opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View content = window.getContentView();
        // Measured AT_MOST 1000 by 2000 and laid out at its own size, so its entries have bounds
        // and can be read and clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    /** The page of the tab (0 not started, 1 in progress, 2 ended), shown. */
    private static View tab(Activity list, int position) {
        ((TabLayout) Screens.view(list, "base_tab_layout")).getTabAt(position).select();
        settle(800);
        // The activity's fragment list is indexed like the tabs, so the tab position picks the
        // page.
        return ((BaseViewPager2Activity<?>) list).getFragments().get(position).getView();
    }

    private static String tabTitles(Activity list) {
        return Screens.texts(Screens.view(list, "base_tab_layout"));
    }

    /** The list row that shows this title. */
    private static View row(View page, String title) {
        RecyclerView rows = find(page, RecyclerView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Requires the title to end a line, so a title that is only the start of a longer one
            // does not match.
            if (Screens.texts(rows.getChildAt(i)).contains(title + "\n")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in\n" + Screens.texts(page));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, checking the view itself first; the first match wins, and
        // null means none below.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the visible text (or the nearest clickable view around it). */
    private static void tapText(View root, String text) {
        View view = Screens.text(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in\n" + Screens.texts(root));
        }
        // Climbs to the nearest clickable ancestor; when it reaches a view whose parent is not a
        // View, it clicks that view anyway.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void confirm(Dialog dialog) {
        // Every confirm dialog here is read through its window's decor view and closed by its
        // bt_confirm button.
        Screens.view(dialog.getWindow().getDecorView(), "bt_confirm").performClick();
        settle(1000);
    }

    /**
     * Screens.idle, one task at a time with the clock moving on between them: a list refreshed
     * with its pull-down animation re-posts its scroll step until the clock has moved, which it
     * does not within one idle of the test's looper.
     */
    private static void settle(long millis) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // The loop is bounded by wall-clock time, not the fake clock: settle(1000) runs for about
        // one real second whatever the fake clock does.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                // While idle, the fake clock moves 10 ms per real 5 ms sleep, so delayed tasks
                // come due.
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                // Runs a single task and then moves the clock 2 ms, so a task that re-posts itself
                // until the clock changes can finish.
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            }
        }
    }

    /** Turns the showing time picker's year wheel to one year later and confirms it. */
    private static Calendar pickNextYear() {
        View root = Screens.dialog().getWindow().getDecorView();
        // The first WheelView found in the dialog is taken as the year wheel.
        WheelView year = find(root, WheelView.class);
        year.setValue(year.getValue() + 1);
        root.findViewWithTag("submit").performClick();
        settle(300);
        // Today's date with only the year changed to the wheel's value; callers compare nothing
        // but the year.
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.YEAR, year.getValue());
        return picked;
    }

    /** What the server holds of a homework (and its submissions). */
    private static JsonObject homework(long id) {
        // A linear scan by id over the homeworks array; null once a homework is deleted.
        for (JsonElement h : state().getAsJsonArray("homeworks")) {
            if (h.getAsJsonObject().get("id").getAsLong() == id) {
                return h.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject submission(long homeworkId, String uid) {
        for (JsonElement s : state().getAsJsonArray("submissions")) {
            JsonObject o = s.getAsJsonObject();
            // A submission is matched by both homework id and the uid as a string.
            if (o.get("homeworkId").getAsLong() == homeworkId && o.get("uid").getAsString().equals(uid)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject state() {
        // The whole module is serialized anew on each call, so an object read earlier is a
        // snapshot and does not follow later changes.
        return new Gson().toJsonTree(StubBackend.store().module("homework", () -> null)).getAsJsonObject();
    }

    // ---- tests

    @Test
    public void teacherSeesTheClassHomeworkByStateWithTheirCounts() {
        Activity list = openList();
        // The three tab counts come from the one list load and are compared as an exact string.
        assertEquals("未开始(2)\n进行中(3)\n已结束(1)\n", tabTitles(list));

        String notStarted = Screens.texts(tab(list, 0));
        assertTrue(notStarted, notStarted.contains("第二单元 预习作业\n个人作业\n初中英语听说（七年级）\n七年级1班\n发布老师：王芳\n作业时间：手动结束\n"));
        assertTrue(notStarted.contains("第二单元 单元测试\n单元测试\n"));

        String inProgress = Screens.texts(tab(list, 1));
        assertTrue(inProgress, inProgress.contains("第一单元 听说作业\n"));
        assertTrue(inProgress.contains("家庭成员小组对话\n小组作业\n"));
        assertTrue(inProgress.contains("看图写话\n"));
        // 陈静 handed the group dialogue in; it waits for marking
        String groupRow = Screens.texts(row(tab(list, 1), "家庭成员小组对话"));
        // The group row shows its handed-in share and its waiting state, with its count on the
        // next line.
        assertTrue(groupRow, groupRow.contains("1/2\n待批阅\n1\n"));

        assertTrue(Screens.texts(tab(list, 2)).contains("第一单元 小测验\n测试时长：30分钟\n"));
    }

    /** The row's "更多" menu, as the teacher opens it: its entries. */
    private static View more(View page, String title) {
        Screens.view(row(page, title), "ll_do_again").performClick();
        return popup();
    }

    @Test
    public void theMoreMenuOffersWhatTheHomeworksStateAllows() {
        Activity list = openList();
        // A homework not yet started offers only deletion.
        assertEquals("删除\n", Screens.texts(more(tab(list, 0), "第二单元 预习作业")));
        View inProgress = tab(list, 1);
        assertEquals("修改截止时间\n删除\n学生补做\n", Screens.texts(more(inProgress, "第一单元 听说作业")));
        // started by hand: it ends by hand too; a group homework is redone by groups
        assertEquals("删除\n小组补做\n", Screens.texts(more(inProgress, "家庭成员小组对话")));
        // peer evaluated: no redo
        assertEquals("修改截止时间\n删除\n", Screens.texts(more(inProgress, "看图写话")));
        assertEquals("删除\n学生补做\n", Screens.texts(more(tab(list, 2), "第一单元 小测验")));
    }

    @Test
    public void deletingAsksTwiceThenRemovesTheHomeworkAndItsAnswers() {
        Activity list = openList();
        tapText(more(tab(list, 2), "第一单元 小测验"), "删除");
        Dialog first = Screens.dialog();
        assertTrue(Screens.texts(first.getWindow().getDecorView()).contains("确定要删除“第一单元 小测验”吗？"));
        confirm(first);
        // The first confirmation deletes nothing; the homework is still on the server.
        assertNotNull(homework(9002));
        Dialog second = Screens.dialog();
        assertTrue(Screens.texts(second.getWindow().getDecorView()).contains("删除后“第一单元 小测验”的全部作答记录都将无法恢复，确定删除吗？"));
        confirm(second);

        // Deletion removes the homework and its submissions together.
        assertNull(homework(9002));
        assertNull(submission(9002, "10001"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Reopening the tab reloads it, so the row is gone from the list too.
        assertFalse(Screens.texts(tab(list, 2)).contains("第一单元 小测验"));
    }

    private static int year(long millis) {
        Calendar day = Calendar.getInstance();
        // The year is taken in the default time zone, the same one the pickers use.
        day.setTimeInMillis(millis);
        return day.get(Calendar.YEAR);
    }

    private static int thisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Opens the row's screen (a not-started row edits it) and returns it. */
    private static Activity open(View page, String title) {
        // The row's body opens the homework, while ll_do_again opens its menu instead.
        Screens.view(row(page, title), "rl_test").performClick();
        Activity next = Screens.next();
        settle(500);
        return next;
    }

    @Test
    public void aHomeworkStartedByHandStartsNowFromItsEditScreen() {
        Activity list = openList();
        Activity edit = open(tab(list, 0), "第二单元 预习作业");
        String shown = Screens.texts(edit);
        assertTrue(shown, shown.contains("第二单元 预习作业\n"));
        assertTrue(shown.contains("七年级1班\n"));
        assertEquals("开始作业", ((TextView) Screens.view(edit, "tv_edit_test_submit")).getText().toString());

        Screens.tap(edit, "tv_edit_test_submit");
        settle(1500);
        assertEquals("作业已开始", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JsonObject started = homework(9003);
        // Starting by hand sets a start time and leaves the end at 0, and the counts move one
        // homework from not started (2 to 1) to in progress (3 to 4).
        assertTrue(started.get("startTime").getAsLong() > 0);
        assertEquals(0, started.get("endTime").getAsLong());
        assertEquals("未开始(1)\n进行中(4)\n已结束(1)\n", tabTitles(list));
    }

    @Test
    public void aScheduledTestKeepsItsPassRateInRangeAndSavesItsNewEnd() {
        Activity edit = open(tab(openList(), 0), "第二单元 单元测试");
        Screens.tap(edit, "csiv_test_end_time");
        Calendar end = pickNextYear();
        Screens.tap(edit, "cb_set_pass_condition");
        Screens.type(edit, "et_pass_condition", "150");
        Screens.tap(edit, "tv_edit_test_submit");
        settle(500);
        // A rate of 150 is refused before anything is saved: the server's objectiveRate is still
        // 0.
        assertEquals("请输入1到100之间的正确率", ShadowToast.getTextOfLatestToast());
        assertEquals("0", homework(9004).get("objectiveRate").getAsString());

        Screens.type(edit, "et_pass_condition", "80");
        Screens.tap(edit, "tv_edit_test_submit");
        settle(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JsonObject saved = homework(9004);
        assertEquals("80", saved.get("objectiveRate").getAsString());
        assertEquals(end.get(Calendar.YEAR), year(saved.get("endTime").getAsLong()));
        // The saved checkAnswerType is checked as well, alongside the rate and the new end year.
        assertEquals(2, saved.get("checkAnswerType").getAsInt());
    }

    @Test
    public void aTestThatStartedMeanwhileCannotBeEditedAnyMore() {
        Activity edit = open(tab(openList(), 0), "第二单元 单元测试");
        // its start (in two days) passes while the teacher has the screen open
        StubBackend.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(3)));
        Screens.tap(edit, "tv_edit_test_submit");
        settle(1500);

        Dialog refusal = Screens.dialog();
        assertTrue(Screens.texts(refusal.getWindow().getDecorView()).contains("该作业已经开始，不能再修改"));
        // The refusal keeps the edit screen open until the dialog is confirmed, and only then does
        // the screen finish.
        assertFalse(edit.isFinishing());
        confirm(refusal);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theDeadlineOfAHomeworkInProgressMovesToThePickedTime() {
        Activity list = openList();
        tapText(more(tab(list, 1), "第一单元 听说作业"), "修改截止时间");
        Activity reset = Screens.next();
        settle(300);
        String shown = Screens.texts(reset);
        assertTrue(shown, shown.contains("开始时间\n"));
        // The deadline screen shows the start time but has no student chooser, which belongs to
        // the redo screens.
        assertFalse(shown.contains("选择补做学生"));

        Screens.tap(reset, "csiv_test_end_time");
        pickNextYear();
        Screens.tap(reset, "tv_confirm");
        settle(1500);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // The new end is checked by year only, which is the one field the picker changed.
        assertEquals(thisYear() + 1, year(homework(9001).get("endTime").getAsLong()));
    }

    @Test
    public void aPeerEvaluationMustStartBeforeTheDeadline() {
        tapText(more(tab(openList(), 1), "看图写话"), "修改截止时间");
        Activity reset = Screens.next();
        settle(300);
        // The peer evaluation start is read before any change so the save can be compared with it.
        long peerStart = homework(9006).get("peerEvaluationStartTime").getAsLong();

        Screens.tap(reset, "csiv_evaluation_time");
        pickNextYear();
        assertEquals("互评开始时间需晚于开始时间并早于结束时间", ShadowToast.getTextOfLatestToast());
        // The picked time is rejected on the screen and never shown in place of the kept one.
        assertFalse(Screens.texts(reset).contains(String.valueOf(thisYear() + 1)));

        // what is sent is the times kept, which the server takes
        Screens.tap(reset, "tv_confirm");
        settle(1000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The save succeeds with the times kept, so the server's peer evaluation start is
        // unchanged.
        assertEquals(peerStart, homework(9006).get("peerEvaluationStartTime").getAsLong());
    }

    /** The chooser the reset screen opens for its result: searches, ticks the one found, confirms. */
    private static void chooseStudentBySearch(Activity reset, String search, String name) {
        Screens.tap(reset, "csiv_choose_title");
        Intent asked = shadowOf(reset).getNextStartedActivityForResult().intent;
        // Robolectric only records activities started for a result, so the chooser is started by
        // hand with the same intent.
        FragmentActivity chooser = (FragmentActivity) Screens.start(ChooseStudentActivity.class, asked);
        settle(1000);
        assertTrue(Screens.texts(chooser).contains("李明\n"));
        assertTrue(Screens.texts(chooser).contains("陈静\n"));

        Screens.type(chooser, "set_search", search);
        settle(500);
        View found = chooser.getSupportFragmentManager().findFragmentById(
                chooser.getResources().getIdentifier("fragment_search_student", "id", chooser.getPackageName())).getView();
        assertTrue(Screens.texts(found), Screens.texts(found).contains("共1人\n") && Screens.texts(found).contains(name + "\n"));
        View view = Screens.text(found, name);
        // Climbs from the name's text until an ancestor holds a checkbox, which is the student's
        // row.
        while (find(view, CheckBox.class) == null) {
            view = (View) view.getParent();
        }
        find(view, CheckBox.class).performClick();
        tapText(chooser.getWindow().getDecorView(), "确定");
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are delivered back to the reset screen, as the
        // system would after it finishes.
        shadowOf(reset).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle(300);
    }

    @Test
    public void chosenStudentsRedoAnEndedTestByANewDeadline() {
        tapText(more(tab(openList(), 2), "第一单元 小测验"), "学生补做");
        Activity reset = Screens.next();
        settle(300);
        // Confirm stays disabled until at least one student is chosen.
        assertFalse(Screens.view(reset, "tv_confirm").isEnabled());
        chooseStudentBySearch(reset, "0701", "李明");
        assertTrue(Screens.texts(reset).contains("已选1人\n"));

        // the old deadline has passed: the server wants a new one
        Screens.tap(reset, "tv_confirm");
        settle(1000);
        assertEquals("补做截止时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        // After the server refuses the old deadline, the student's submission is still not marked
        // for redo.
        assertFalse(submission(9002, "10001").get("redo").getAsBoolean());

        Screens.tap(reset, "csiv_test_end_time");
        pickNextYear();
        Screens.tap(reset, "tv_confirm");
        settle(1500);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        JsonObject redo = submission(9002, "10001");
        assertTrue(redo.get("redo").getAsBoolean());
        // A redo clears the student's commit time to 0 and sets a redo end in the picked year.
        assertEquals(0, redo.get("commitTime").getAsLong());
        assertEquals(thisYear() + 1, year(redo.get("redoEndTime").getAsLong()));
        // The student not chosen keeps the commit time already handed in.
        assertTrue(submission(9002, "10003").get("commitTime").getAsLong() > 0);
    }

    /** Taps the student's row in a list of the detail screen. */
    private static void tapStudent(View page, String name) {
        View view = Screens.text(page, name);
        // Climbs from the name's text to the row container with that id, which is the view that
        // takes the tap.
        while (view.getId() != view.getResources().getIdentifier("rl_questions_container", "id", view.getContext().getPackageName())) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The student's answers, opened from their row. */
    private static Activity openStudent(View page, String name) {
        tapStudent(page, name);
        Activity next = Screens.next();
        settle(800);
        return next;
    }

    /** The study player marks a question as it does, through the server, with the teacher's ticket. */
    private static void playerMarks(long homeworkId, String uid, int qid, int score) throws Exception {
        // A JSON body with the homework, class, student, question and score, sent as the player
        // would send it.
        String body = String.format("{\"homeworkId\":%d,\"classId\":301,\"uid\":%s,\"qid\":%d,\"score\":%d}", homeworkId, uid, qid, score);
        // It goes to the stub server at the address in the utalk.server system property, with a
        // host header and the signed-in teacher's service ticket.
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("utalk.server") + "/tm/homework/api/tch/app/rateQuestion"))
                .header("X-Original-Host", "api.school.example").header("uni-ticket", UserSession.getServiceTicket())
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        // The body starting with code 0 is what this helper takes as success.
        assertTrue(answer, answer.startsWith("{\"code\":0"));
    }

    @Test
    public void teacherReviewsWhoHandedInAndOpensAStudentsAnswers() {
        Activity detail = open(tab(openList(), 1), "第一单元 听说作业");
        // Pending, marked and not submitted, each with its count.
        assertEquals("待批阅(0)\n已批阅(1)\n未提交(1)\n", tabTitles(detail));
        assertTrue(Screens.texts(tab(detail, 2)).contains("陈静\n20240702\n"));

        View marked = tab(detail, 1);
        // a personal homework has no group column
        assertEquals("学生\n得分\n李明\n推荐\n20240701\n16\n", Screens.texts(marked));
        Activity answers = openStudent(marked, "李明");
        String shown = Screens.texts(answers);
        assertTrue(shown, shown.contains("李明  20240701\n"));
        assertTrue(shown.contains("批阅老师：王芳\n"));
        assertTrue(shown.contains("共4题，总分8分\n7分\n"));
        assertTrue(shown.contains("共2题，总分10分\n9分\n"));

        // a question opens in the study player, as the teacher's preview of the student's answer
        tapText(answers.getWindow().getDecorView(), "2");
        Intent player = Screens.nextIntent();
        assertEquals("/uex/_exerciseType_1/_curriculaId_5011/_for_default/_teacherDelegate_10001/preview.html#/9001/courseware/u0/u0g-read/q2?questIndex=0&sequence=first",
                player.getStringExtra("extra_data_2"));
    }

    @Test
    public void aMarkGivenInThePlayerShowsWhenTheTeacherComesBack() throws Exception {
        Activity detail = open(tab(openList(), 2), "第一单元 小测验");
        assertEquals("待批阅(1)\n已批阅(1)\n未提交(0)\n", tabTitles(detail));
        Activity answers = openStudent(tab(detail, 0), "李明");
        assertTrue(Screens.texts(answers).contains("沙漏标记的题目正在等待评分\n"));

        tapText(answers.getWindow().getDecorView(), "1");
        // The player's intent is taken from the record of activities started for a result, so its
        // result can be answered.
        Intent player = shadowOf(answers).getNextStartedActivityForResult().intent;
        playerMarks(9002, "10001", 1, 8);
        // An OK result makes the answers screen reload and show the mark the server now holds.
        shadowOf(answers).receiveResult(player, Activity.RESULT_OK, new Intent());
        settle(1500);

        assertTrue(Screens.texts(answers).contains("共1题，总分10分\n8分\n"));
        // The detail's counts update as well: one pending becomes marked, 1 to 2.
        assertEquals("待批阅(0)\n已批阅(2)\n未提交(0)\n", tabTitles(detail));
    }

    @Test
    public void theTeacherRemindsThoseWhoHaveNotHandedIn() {
        Activity detail = open(tab(openList(), 1), "第一单元 听说作业");
        View notSubmitted = tab(detail, 2);
        // a homework that ends by its time is not ended by hand
        assertNull(Screens.text(tab(detail, 1), "结束作业"));
        tapText(notSubmitted, "提醒未提交作业的学生");
        Dialog ask = Screens.dialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定提醒未提交作业的学生吗？"));
        confirm(ask);

        assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
        // Only the student who has not handed in is reminded; the other's count stays 0.
        assertEquals(1, submission(9001, "10003").get("remindCount").getAsInt());
        assertEquals(0, submission(9001, "10001").get("remindCount").getAsInt());
    }

    @Test
    public void aHomeworkStartedByHandIsEndedByHand() {
        Activity list = openList();
        Activity detail = open(tab(list, 1), "家庭成员小组对话");
        tapText(tab(detail, 0), "结束作业");
        Dialog ask = Screens.dialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("结束后学生将不能再提交，确定结束作业吗？"));
        confirm(ask);

        // Ending closes the detail screen and sets the server's ended flag.
        assertTrue(detail.isFinishing());
        assertTrue(homework(9005).get("ended").getAsBoolean());
        // The list's counts move one homework from in progress (3 to 2) to ended (1 to 2).
        assertEquals("未开始(2)\n进行中(2)\n已结束(2)\n", tabTitles(list));
    }

    @Test
    public void aPeerEvaluatedWritingOpensItsEvaluationPage() {
        Activity detail = open(tab(openList(), 1), "看图写话");
        View marked = tab(detail, 1);
        // A peer-evaluated writing's marked list has machine and teacher score columns instead of
        // a single score.
        assertTrue(Screens.texts(marked), Screens.texts(marked).contains("学生\n机评\n师评\n李明\nV1\n20240701\n13.5\n12\n"));
        tapStudent(marked, "李明");
        settle(1000);
        Intent page = Screens.nextIntent();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The student's row opens the evaluation page in the common web view, with a token as its
        // query.
        assertTrue(page.getStringExtra("webview_url").startsWith("https://api.school.example/tm/api/tch/homework/iwrite?token="));
    }
}

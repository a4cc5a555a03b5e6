/*
 * Drives what a teacher reaches from a task row in her class workspace: the answer analysis by
 * unit, card and student; the finished and unfinished lists with reminders; and the study mode
 * settings, all against the stub backend's store. Each test opens the workspace and follows one of
 * the row's two links. Helpers find views by exact text, by the card name id, by fragment argument
 * or by type, and they turn option wheels by calling the wheel's listener. setUp clears tap
 * throttling and snapshots the store's scores. restore puts back the scores, the school's
 * management mode and the login, because one test adds a score and another locks the school.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * What a teacher looks at for one published task: who has finished it and a
 * reminder to the others, its study mode, the answer analysis by unit, card and student.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TaskCheckAnswerAnalysisActivityTest {
    /**
     * The shared stub store; the scores seeded in it shape the completion counts and average
     * scores shown on the analysis screens.
     */
    private final Store store = StubBackend.store();
    /**
     * A copy of the scores taken before each test and written back after it.
     */
    private List<Store.Score> seededScores;

    @Before
    public void setUp() throws Exception {
        // ClickUtils keeps its last tap times across tests, while each test restarts the clock
        Field last = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
        // a WebView allows the cookie sync manager on a phone; Robolectric wants it created
        CookieSyncManager.createInstance(ApplicationProvider.getApplicationContext());
        // This is a new list, so scores added during the test leave the snapshot as it was.
        seededScores = new ArrayList<>(store.scores);
    }

    @After
    public void restore() {
        store.scores.clear();
        store.scores.addAll(seededScores);
        // One test sets this to 0; 1 is the value the other tests run with.
        store.school("1").schMgtMode = 1;
        ViewUtils.clearLoginInfo();
    }

    private static View withText(View root, String text) {
        // Matches the whole text exactly, searching depth first; returns null when the text is
        // absent.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest view around the text that takes taps. */
    private static View tappable(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no text " + text, view);
        // Climbs to the view that owns a click listener, which for list rows is usually the row or
        // its container.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Activity tapAndOpen(Activity from, String text) {
        tappable(from.getWindow().getDecorView(), text).performClick();
        // Waits a second so the opened screen's data has loaded.
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    /** A card of the unit: the row named by it (its part carries the same name). */
    private static View card(Activity activity, String name) {
        // Matching on the tv_task_name id as well as the text keeps the search from stopping at
        // the part title, which shows the same words.
        View view = cardName(activity.getWindow().getDecorView(), name);
        assertNotNull("no card " + name, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View cardName(View root, String name) {
        // The id is resolved by name within the app's package at run time.
        if (root instanceof TextView && root.getId() == root.getResources().getIdentifier("tv_task_name", "id", root.getContext().getPackageName())
                && name.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cardName(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page of the students' list: 0 not finished, 1 finished. */
    private static View page(Activity students, int status) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) students).getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their task_status argument. The default of -1 keeps a
            // fragment without that argument from matching page 0, and fragments that have no view
            // yet are skipped.
            if (f.getArguments() != null && f.getArguments().getInt("task_status", -1) == status && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + status);
    }

    /** The row of the list that shows the text. */
    private static View row(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no row " + text, view);
        // Climbs only until the parent is a RecyclerView, so inside nested lists the inner list's
        // row is returned.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The workspace of class 301, opened from the home tab. */
    private static Activity workspace(String login) {
        // Signs in and opens the first class on the home list.
        Activity main = Screens.home(login);
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity workspace = Screens.next();
        Screens.idle(1000);
        return workspace;
    }

    /** One of the task row's two links ("作答分析", "学习模式设定"). */
    private static Activity openFromTask(Activity workspace, String task, String link) {
        // The link is searched only inside the task's row, because every row carries the same two
        // links.
        View row = row(workspace.getWindow().getDecorView(), task);
        tappable(row, link).performClick();
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) Screens.view(activity, id)).getText().toString();
    }

    private void score(String userId, String taskId, String cardId, int score) {
        Store.Score s = new Store.Score();
        s.userId = userId;
        s.taskId = taskId;
        s.cardId = cardId;
        s.score = score;
        // The score is timestamped now; restore removes it after the test.
        s.time = store.now();
        store.scores.add(s);
    }

    /** Turns the option picker's wheel to the item and presses OK. */
    private static void pickOption(int index) throws Exception {
        View picker = Screens.dialog().getWindow().getDecorView();
        NumberPicker wheel = (NumberPicker) firstOf(picker, NumberPicker.class);
        Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        int old = wheel.getValue();
        // index counts from the wheel's minimum, so with a minimum of 0 an index of 1 selects the
        // second option. setValue does not notify the listener, so the listener is called by hand
        // with the old and new values.
        wheel.setValue(wheel.getMinValue() + index);
        ((NumberPicker.OnValueChangeListener) listener.get(wheel)).onValueChange(wheel, old, wheel.getValue());
        picker.findViewWithTag("submit").performClick();
    }

    private static View firstOf(View view, Class<?> type) {
        // Returns the first view of the given type in depth-first order, including the root
        // itself; returns null when there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void answerAnalysisGoesFromUnitsToCardsToTheAnswerSheetPage() {
        // The analysis opens from the row's 作答分析 link and shows the task's name in its title.
        Activity analysis = openFromTask(workspace("wangfang"), "第一单元课后练习", "作答分析");
        assertTrue(analysis instanceof TaskCheckAnswerAnalysisActivity);
        assertEquals("第一单元课后练习", text(analysis, "tv_tutorial_name"));

        Activity unit = tapAndOpen(analysis, "Unit 1  第一单元 问候与介绍");
        View done = card(unit, "核心词汇跟读");
        // With the labels stripped, the text reads the card name, finished students over total
        // students, and the average score: both students finished, with an average of 89.
        assertEquals("核心词汇跟读\n2/2\n89\n", Screens.texts(done).replace("完成人数\n", "").replace("平均分\n", ""));
        View notDone = card(unit, "情景对话");
        assertTrue(Screens.texts(notDone).contains("0/2"));
        // A card that nobody has answered is disabled and opens nothing.
        assertFalse("nobody answered it: nothing to open", notDone.isEnabled());
        assertTrue(done.isEnabled());

        done.performClick();
        Activity sheet = Screens.next();
        assertTrue(sheet instanceof TaskAnswersDetailWebViewActivity);
        WebView page = (WebView) Screens.view(sheet, "web_view");
        // The sheet screen loads a fixed page and gives it its data through the bridge rather than
        // through the URL.
        assertEquals("https://report.example/answers", shadowOf(page).getLastLoadedUrl());
        // the page reads the analysis through the bridge and is signed in by cookie
        TaskAnswersDetailWebViewActivity.JsBridge bridge =
                (TaskAnswersDetailWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("UCampus");
        // The bridge returns JSON: courseId carries the task id 701, taskId carries the card
        // 50111, and taskUrl joins the course, unit and card ids with slashes.
        AnswerAnalysisIntent token = JsonUtils.fromJson(bridge.createToken(), AnswerAnalysisIntent.class);
        assertEquals("701", token.courseId);
        assertEquals("50111", token.taskId);
        assertEquals("501/5011/50111", token.taskUrl);
        // The session ticket is set as the uni-ticket cookie for the report host; that cookie is
        // how the page is signed in.
        assertTrue(CookieManager.getInstance().getCookie("https://report.example")
                .contains("uni-ticket=" + UserSession.getServiceTicket()));
        // an attachment of an answer opens to be downloaded and shared
        bridge.toResource("https://files.example/answers/10001.mp3", "李明的录音.mp3");
        Intent attachment = Screens.nextIntent();
        // The file name travels in extra_data_1.
        assertEquals(AttachmentDetailActivity.class.getName(), attachment.getComponent().getClassName());
        assertEquals("李明的录音.mp3", attachment.getStringExtra("extra_data_1"));
    }

    @Test
    public void oneStudentsAnalysisShowsHerUnitsAndLeadsToHerAnswerSheet() {
        Activity analysis = openFromTask(workspace("wangfang"), "第一单元课后练习", "作答分析");
        // bt_stu_answer_analysis lists the class's students for this task.
        Screens.tap(analysis, "bt_stu_answer_analysis");
        Activity students = Screens.next();
        Screens.idle(1000);
        Activity student = tapAndOpen(students, "李明");
        assertTrue(student instanceof TaskStuAnswerDetailActivity);
        assertEquals("李明", text(student, "tv_stu_name"));
        assertEquals("20240701", text(student, "tv_stu_num"));
        // The student has done half of the task, so progress reads 50% and the status reads
        // unfinished.
        assertEquals("50%", text(student, "tv_study_progress"));
        assertEquals("未完成", text(student, "tv_study_status"));

        Activity cards = tapAndOpen(student, "Unit 1  第一单元 问候与介绍");
        assertTrue(cards instanceof TaskStuUnitAnswerDetailActivity);
        View card = card(cards, "核心词汇跟读");
        // The card shows the student's own score rather than the class average.
        assertTrue(Screens.texts(card), Screens.texts(card).contains("86"));
        card.performClick();
        Activity sheet = Screens.next();
        // This sheet loads the per-student answer sheet path, not the class-wide page.
        assertEquals("https://report.example/answers/studentanswersheet/10001",
                shadowOf((WebView) Screens.view(sheet, "web_view")).getLastLoadedUrl());
    }

    @Test
    public void teacherSeesWhoHasNotFinishedATaskAndRemindsThem() {
        // A score from user 10003 on task 702 makes that student finished, so each tab counts one
        // student.
        score("10003", "702", "50121", 95);
        Activity analysis = openFromTask(workspace("wangfang"), "第二单元预习", "作答分析");
        Screens.tap(analysis, "bt_stu_answer_analysis");
        Activity students = Screens.next();
        Screens.idle(1000);
        String shown = Screens.texts(students);
        assertTrue(shown, shown.contains("未完成(1)") && shown.contains("已完成(1)"));
        assertTrue(shown, shown.contains("李明\n20240701\n"));
        // The finished student does not appear on the unfinished page.
        assertFalse(shown, shown.contains("陈静"));

        // The bottom button of the unfinished page (status 0) sends a reminder to everyone on that
        // page.
        Screens.view(page(students, 0), "bt_bottom").performClick();
        Screens.idle(1000);
        assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());

        ((com.google.android.material.tabs.TabLayout) firstOf(students.getWindow().getDecorView(),
                com.google.android.material.tabs.TabLayout.class)).getTabAt(1).select();
        // After the second tab is selected, its page is found by its status argument of 1.
        Screens.idle(1000);
        shown = Screens.texts(page(students, 1));
        // The finished page shows the score added at the start of the test, 95.
        assertTrue(shown, shown.contains("陈静\n20240702\n") && shown.contains("95"));

        // the reminded student finds it among her study notices
        Activity main = Screens.home("liming");
        // Signing in as the other student and opening her study notices shows the reminder, with
        // the teacher's and task's names.
        Screens.tap(main, "iv_leas_msg");
        Activity types = Screens.next();
        String notices = Screens.texts(tapAndOpen(types, "学习通知"));
        assertTrue(notices, notices.contains("任务提醒\n王芳老师提醒你尽快完成任务“第二单元预习”"));
    }

    @Test
    public void teacherSetsATasksStudyModeAndItIsKept() throws Exception {
        Activity workspace = workspace("wangfang");
        Activity mode = openFromTask(workspace, "第一单元课后练习", "学习模式设定");
        assertTrue(mode instanceof TaskModeSettingActivity);
        String shown = Screens.texts(mode);
        // A new task's mode counts the highest score by default and includes the task's two cards.
        assertTrue(shown, shown.contains("任务名称\n第一单元课后练习\n学习内容\n2个训练\n计分方式\n统计最高一次成绩\n"));

        Screens.tap(mode, "rl_score_mode");
        // Option 1 on the wheel is the latest-score method.
        pickOption(1);
        // btn_condition brings up the et field, which takes 80 here; the wait lets the field
        // appear.
        Screens.tap(mode, "btn_condition");
        Screens.idle(500);
        Screens.type(mode, "et", "80");
        Screens.tap(mode, "btn_save");
        Screens.idle(1000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A fresh screen started with the same intent reloads from the store, so both values
        // appear only if they were saved.
        Activity again = Screens.start(TaskModeSettingActivity.class, mode.getIntent());
        Screens.idle(1000);
        shown = Screens.texts(again);
        assertTrue(shown, shown.contains("计分方式\n统计最近一次成绩\n"));
        assertEquals("80", text(again, "et"));
    }

    @Test
    public void teacherAddsAUnitToWhatATaskRequires() {
        Activity mode = openFromTask(workspace("wangfang"), "第一单元课后练习", "学习模式设定");
        Screens.tap(mode, "rl_content");
        Screens.idle(300);
        View dialog = Screens.dialog().getWindow().getDecorView();
        // The dialog opens with the task's two cards already selected.
        assertEquals("已选2个任务", ((TextView) Screens.view(dialog, "tv_select_task_count")).getText().toString());
        View unit = row(Screens.view(dialog, "rv_select_tutorial"), "2.第二单元 我的家庭");
        // The first card of unit 2 sits inside the first child of that unit's fbl_task_select
        // group.
        ViewGroup cards = (ViewGroup) Screens.view(unit, "fbl_task_select");
        ((ViewGroup) cards.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("已选3个任务", ((TextView) Screens.view(dialog, "tv_select_task_count")).getText().toString());
        // Ready closes the dialog, and the screen counts three cards before anything is saved.
        Screens.view(dialog, "tv_select_ready").performClick();
        assertTrue(Screens.texts(mode).contains("学习内容\n3个训练\n"));
        Screens.tap(mode, "btn_save");
        Screens.idle(1000);

        Activity again = Screens.start(TaskModeSettingActivity.class, mode.getIntent());
        Screens.idle(1000);
        assertTrue(Screens.texts(again).contains("学习内容\n3个训练\n"));
    }

    @Test
    public void teacherSetsTheDatesOfAUnitOfATask() throws Exception {
        Activity mode = openFromTask(workspace("wangfang"), "第一单元课后练习", "学习模式设定");
        assertTrue(Screens.texts(mode).contains("完成单元练习日期\n未设置\n"));
        Screens.tap(mode, "rl_date");
        Activity dates = Screens.next();
        assertTrue(dates instanceof TaskUnitDateSettingActivity);
        Screens.idle(500);
        assertTrue(Screens.texts(dates).contains("第一单元 问候与介绍"));

        Screens.tap(dates, "rl_end_date");
        View picker = Screens.dialog().getWindow().getDecorView();
        // Submitting with the wheels untouched keeps the picker's starting date.
        picker.findViewWithTag("submit").performClick();
        // Going back finishes the date screen with its result, which is then delivered by hand
        // because Robolectric does not pass it to the caller.
        dates.onBackPressed();
        shadowOf(mode).receiveResult(dates.getIntent(), shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        assertTrue(Screens.texts(mode).contains("完成单元练习日期\n已设置\n"));
        Screens.tap(mode, "btn_save");
        Screens.idle(1000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Activity again = Screens.start(TaskModeSettingActivity.class, mode.getIntent());
        Screens.idle(1000);
        assertTrue(Screens.texts(again).contains("完成单元练习日期\n已设置\n"));
    }

    @Test
    public void aSchoolManagedByItsAdministratorsShowsTheStudyModeWithoutSaving() {
        store.school("1").schMgtMode = 0;
        // In a managed school the row's link reads 查看学习模式 instead of 学习模式设定.
        Activity mode = openFromTask(workspace("wangfang"), "第一单元课后练习", "查看学习模式");
        assertTrue(Screens.texts(mode).contains("查看学习模式"));
        assertEquals(View.GONE, Screens.view(mode, "btn_save").getVisibility());
        Screens.tap(mode, "rl_score_mode");
        // The rows can still be read but open no picker.
        assertEquals(null, Screens.dialog());
    }
}

/*
 * Drives the notice screens of the teacher and student apps, starting from the message icon on
 * each home screen and going through notice types, lists, details and the publish form. Helpers
 * find views by exact text and then climb to a clickable ancestor, to the enclosing RecyclerView,
 * or to the row directly under that list. Results of finished screens are handed back to their
 * callers by hand. forgetTaps clears tap throttling before each test and signOut clears the login
 * after it. Notices published here stay in the store, so the checks filter by their own titles or
 * compare counts.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading notices (teacher and student) and a teacher publishing one: from the
 * message icon on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    /** ClickUtils keeps its last tap times across tests, while each test restarts the clock. */
    @Before
    public void forgetTaps() throws Exception {
        // The field is private and static; reflection opens it, and clearing its map means no tap
        // is compared with one from an earlier test.
        Field last = ClickUtils.class.getDeclaredField("LAST_CLICKS");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
    }

    @After
    public void signOut() {
        // Clears the signed-in user, so the next test's home screen signs in afresh.
        ViewUtils.clearLoginInfo();
    }

    private static View withText(View root, String text) {
        // Matches the whole text exactly, searching depth first in child order; returns null when
        // nothing under root shows the text.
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

    /** Taps the text as a finger would: the nearest view around it that takes taps gets it. */
    private static void tapText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no text " + text, view);
        // Climbs until it reaches a view with a click listener; that view may be the text view
        // itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The list that shows the text. */
    private static RecyclerView listWith(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no text " + text, view);
        // Climbs from the text view up to the RecyclerView that encloses it.
        while (!(view instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return (RecyclerView) view;
    }

    /** The row of the list that shows the text. */
    private static View row(Activity activity, String text) {
        // The text is searched again inside the list and walked up to the list's direct child, so
        // ids looked up in the row belong to that row alone.
        RecyclerView list = listWith(activity, text);
        View view = withText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Activity open(Activity from, String text) {
        tapText(from, text);
        // The one-second idle lets the new screen's requests finish before its texts are read.
        Activity next = Screens.next();
        Screens.idle(1000);
        return next;
    }

    /** The screen the caller started for a result gets what the finished screen handed back. */
    private static void returnTo(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // Only a screen that has called finish is expected to have a result to hand back.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static Activity messageTypes(String login, String iconId) {
        // Each app has its own message icon id: iv_msg on the teacher's home and iv_leas_msg on
        // the student's.
        Activity main = Screens.home(login);
        Screens.tap(main, iconId);
        return Screens.next();
    }

    @Test
    public void teacherReadsHerNoticesByTypeAndOpeningOneMarksItRead() {
        Activity main = Screens.home("wangfang");
        // The home icon shows a dot while any notice is unread.
        assertEquals(View.VISIBLE, Screens.view(main, "v_red_dot").getVisibility());
        Screens.tap(main, "iv_msg");
        Activity types = Screens.next();
        RecyclerView typeList = listWith(types, "系统通知");
        assertEquals("系统通知\n学校通知\n我发布的\n", Screens.texts(typeList));
        // Rows are read by position: school notices at index 1 have an unread notice, and the
        // teacher's own notices at index 2 have none.
        assertEquals(View.VISIBLE, Screens.view(typeList.getChildAt(1), "v_red_dot").getVisibility());
        assertEquals(View.GONE, Screens.view(typeList.getChildAt(2), "v_red_dot").getVisibility());

        Activity school = open(types, "学校通知");
        String shown = Screens.texts(school);
        assertTrue(shown, shown.contains("期中听说测试安排"));
        // The school list shows only the notices meant for teachers.
        assertFalse("a notice for students only", shown.contains("听说测试考前提醒"));
        assertEquals(View.VISIBLE, Screens.view(row(school, "期中听说测试安排"), "iv_read_state").getVisibility());

        Activity detail = open(school, "查看详情");
        assertEquals("期中听说测试安排", ((TextView) Screens.view(detail, "tv_detail_title")).getText().toString());
        assertEquals("发布人：星河实验中学教务处", ((TextView) Screens.view(detail, "tv_detail_from")).getText().toString());
        assertEquals("请各位老师在下周五前为所带班级发布期中听说模拟练习。",
                ((TextView) Screens.view(detail, "tv_detail_content")).getText().toString());

        // the server keeps the read: the list opened again shows no dot
        Activity again = Screens.start(MessageListActivity.class, school.getIntent());
        Screens.idle(1000);
        assertEquals(View.GONE, Screens.view(row(again, "期中听说测试安排"), "iv_read_state").getVisibility());

        // with both dotted types opened, the home icon has no dot left
        open(types, "系统通知");
        // Opening a type's list clears that type's dot, and the home dot disappears once no type
        // has one.
        assertEquals(View.GONE, Screens.view(typeList.getChildAt(0), "v_red_dot").getVisibility());
        assertEquals(View.GONE, Screens.view(main, "v_red_dot").getVisibility());
    }

    @Test
    public void studentSeesTheNoticesOfHerSchoolAndClassesAndHerNewTasks() {
        Activity types = messageTypes("liming", "iv_leas_msg");
        assertEquals("系统通知\n学校通知\n学习通知\n班级通知\n通知\n", Screens.texts(types));
        // each type has notices she has not read
        RecyclerView typeList = listWith(types, "系统通知");
        // Only the first four of the five types are checked for dots.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, Screens.view(typeList.getChildAt(i), "v_red_dot").getVisibility());
        }

        String school = Screens.texts(open(types, "学校通知"));
        assertTrue(school, school.contains("听说测试考前提醒"));
        assertFalse("a notice for teachers only", school.contains("期中听说测试安排"));

        String study = Screens.texts(open(types, "学习通知"));
        // Each newly published task produces a study notice named after it.
        assertTrue(study, study.contains("新任务：第一单元课后练习") && study.contains("新任务：第二单元预习"));

        Activity classNotices = open(types, "班级通知");
        assertTrue(Screens.texts(classNotices).contains("本周听说练习安排"));
        Activity detail = open(classNotices, "查看详情");
        // A class notice names the teacher who published it.
        assertEquals("发布人：王芳", ((TextView) Screens.view(detail, "tv_detail_from")).getText().toString());
    }

    @Test
    public void teacherPublishesANoticeToHerClass() {
        Activity mine = open(messageTypes("wangfang", "iv_msg"), "我发布的");
        assertTrue(Screens.texts(mine).contains("本周听说练习安排"));
        Screens.tap(mine, "bt_bottom");
        Activity create = Screens.next();
        View publish = Screens.view(create, "bt_publish");
        Screens.type(create, "et_title", "期末复习安排");
        Screens.type(create, "et_content", "下周一起复习第一、二单元，请带好课本。");
        // With the title and content filled in, the button stays off until a class is picked.
        assertFalse("no class chosen yet", publish.isEnabled());

        Screens.tap(create, "csiv_choose_target");
        Activity choose = Screens.next();
        Screens.idle(1000);
        tapText(choose, "七年级1班");
        assertEquals("已选1个班级", ((TextView) Screens.view(choose, "tv_select_class_count")).getText().toString());
        Screens.tap(choose, "tv_select_ready");
        // The chooser's result reaches the form only through returnTo.
        returnTo(create, choose);
        assertTrue(Screens.texts(create).contains("已选1个班级"));
        assertTrue(publish.isEnabled());

        publish.performClick();
        Screens.idle(1000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The notice is read straight from the store and checked for the class, teacher and
        // content the form sent.
        List<Store.Notice> sent = StubBackend.store().notices.stream()
                .filter(n -> "期末复习安排".equals(n.title)).collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("301", sent.get(0).classId);
        assertEquals("10002", sent.get(0).teacherId);
        assertEquals("下周一起复习第一、二单元，请带好课本。", sent.get(0).content);
        // the list of my notices reloads with it
        assertTrue(Screens.texts(mine).contains("期末复习安排"));
    }

    @Test
    public void aNoticeTooLongOrWithEmojiIsNotPublished() {
        Activity mine = open(messageTypes("wangfang", "iv_msg"), "我发布的");
        Screens.tap(mine, "bt_bottom");
        Activity create = Screens.next();
        Screens.tap(create, "csiv_choose_target");
        Activity choose = Screens.next();
        Screens.idle(1000);
        // The chooser is finished through its title's right-hand button and then ready, without
        // tapping a class by name.
        Screens.tap(choose, "base_fl_custom_title_right_one");
        Screens.tap(choose, "tv_select_ready");
        returnTo(create, choose);
        View publish = Screens.view(create, "bt_publish");

        Screens.type(create, "et_title", "提醒");
        // 1001 characters is over the limit: the counter shows all of them, but publishing turns
        // off.
        Screens.type(create, "et_content", "很".repeat(1001));
        assertEquals("1001", ((TextView) Screens.view(create, "tv_input_count")).getText().toString());
        assertFalse(publish.isEnabled());

        // A short text ending in an emoji enables the button again; the refusal comes only after
        // the button is pressed.
        Screens.type(create, "et_content", "明天见\uD83D\uDE00");
        assertTrue(publish.isEnabled());
        int before = StubBackend.store().notices.size();
        publish.performClick();
        Screens.idle(800);
        assertEquals("内容包含不合规的信息，请修改后重试", ShadowToast.getTextOfLatestToast());
        // Nothing is added to the store and no screen opens.
        assertEquals(before, StubBackend.store().notices.size());
        assertNull(Screens.nextIntent());
    }
}

/*
 * Walks a fresh account through log-in, role choice and school binding against the stub backend.
 * Each test adds a user with no school to the shared Store, starts at the splash screen with
 * consent already stored, logs in, and follows each screen through Screens.next or the recorded
 * intent. Picking a school starts the chooser from the binding screen's intent, then hands the
 * chooser's result back to the binding screen by hand. A static clock mark is saved after each
 * test and skipped past before the next, and the assertions check both the screens and the Store
 * fields the server writes.
 */
package cn.alnora.login.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;
import cn.alnora.utalk.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingSchoolActivityTest {

    /**
     * Robolectric starts each test's clock anew while ClickUtils keeps the last test's taps: the
     * clock runs on past them first, as a phone's would.
     */
    private static long clockAtEnd;

    @Before
    public void clockPastEarlierTaps() {
        // Idles the main looper past the previous test's final clock value plus one second, so
        // earlier tap times fall outside the debounce window. The first test has a mark of 0 and
        // idles for 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockAtEnd + 1000));
    }

    @After
    public void signOut() {
        // Records the clock before signing out, for the next test's @Before.
        clockAtEnd = SystemClock.elapsedRealtime();
        ViewUtils.clearLoginInfo();
    }

    /** An account registered before and not bound to any school yet. */
    private static Store.User userWithoutSchool(String id, String login) {
        Store store = StubBackend.store();
        // Adds the user while holding the store's lock, so it does not overlap other code that
        // touches the store under the same lock. All these users share the password Newbie123 that
        // logIn is given.
        synchronized (store) {
            Store.User u = new Store.User();
            u.id = id;
            u.username = login;
            u.nickname = login;
            u.password = "Newbie123";
            u.ssoId = "u-" + login;
            store.users.add(u);
            return u;
        }
    }

    /** From the program's start (consent given, nobody signed in) through the log-in screen: the screen it leads to. */
    private static Activity logIn(String login, String password) {
        StubBackend.server();
        // Stores the consent flag, so the splash screen goes on to the log-in screen.
        PreferenceUtils.putBoolean("user_agreement", true);
        Screens.start(SplashActivity.class);
        Screens.idle(1500);
        Activity screen = Screens.next();
        Screens.type(screen, "cet_login_phone", login);
        Screens.type(screen, "cet_login_password", password);
        Screens.tap(screen, "bt_login");
        Screens.idle(1200);
        // The screen after log-in: ChooseRoleActivity for a user with no school, MainActivity once
        // one is bound.
        return Screens.next();
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(View list, String text) {
        View view = withText(list, text);
        if (view == null) {
            // Fails with the list's full text, so a missing school is easy to diagnose.
            throw new AssertionError("no row " + text + " in\n" + Screens.texts(list));
        }
        // Climbs to the row view that is a direct child of the RecyclerView and clicks it,
        // whatever inner text matched.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.idle(300);
    }

    private static View withText(View view, String text) {
        // Unlike a plain text search, this skips any view, and any whole subtree, that is not
        // VISIBLE, so hidden rows or labels never match. It compares with equals on the text's
        // string.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapInDialog(String idName) {
        Screens.view(Screens.dialog().getWindow().getDecorView(), idName).performClick();
        Screens.idle(300);
    }

    /** The binding screen for the role, reached from the role screen of a user without school. */
    private static Activity bindingScreen(Activity chooseRole, String role) {
        Screens.tap(chooseRole, role);
        return Screens.next();
    }

    /** Picks the school in the school list the binding screen opens, and hands it back. */
    private static void pickSchool(Activity binding, String search, String school) {
        Screens.tap(binding, "csiv_school");
        Intent pick = Screens.nextIntent();
        Activity choose = Screens.start(BindingSchoolChooseActivity.class, pick);
        Screens.idle(1000);
        // With a search, the school is tapped in the results list rv_school. Without one, it is
        // tapped in the indexed list il_school_index.
        if (search != null) {
            Screens.type(choose, "set_search", search);
            Screens.idle(500);
            tapRow(Screens.view(choose, "rv_school"), school);
        } else {
            tapRow(Screens.view(choose, "il_school_index"), school);
        }
        // Confirms the pick in the dialog the row tap opened.
        tapInDialog("bt_confirm");
        ShadowActivity picked = shadowOf(choose);
        // Delivers the chooser's result code and intent to the binding screen as the answer to its
        // pick request.
        shadowOf(binding).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
    }

    @Test
    public void aUserWithoutSchoolChoosesARoleAndBindsOneAndTheNextLogInGoesStraightToMain() {
        Store.User user = userWithoutSchool("20001", "xiaoxin");
        Activity chooseRole = logIn("xiaoxin", "Newbie123");
        assertTrue(chooseRole instanceof ChooseRoleActivity);
        Activity binding = bindingScreen(chooseRole, "cd_student_role");
        assertEquals("学生绑定学校", ((TextView) Screens.view(binding, "tv_register_title")).getText().toString());

        // Picks the school from the index with no search.
        pickSchool(binding, null, "星河实验中学");
        assertTrue(Screens.texts(Screens.view(binding, "csiv_school")).contains("星河实验中学"));
        Screens.type(binding, "csiv_name", "肖新");
        Screens.type(binding, "csiv_number", "20240799");
        Screens.tap(binding, "bt_confirm");
        Screens.idle(1200);

        assertTrue(Screens.next() instanceof MainActivity);
        Screens.idle(1000); // the main screen loads before the user leaves it
        // Binding writes school id "1", the real name, the number and role type 0 for the student
        // role into the stored user.
        assertEquals("1", user.schId);
        assertEquals("肖新", user.name);
        assertEquals("20240799", user.code);
        assertEquals(0, user.roleType);
        assertEquals("1", UserSession.getUserInfo().schId);

        ViewUtils.clearLoginInfo();
        // Now that a school is bound, the same log-in goes straight to MainActivity.
        assertTrue(logIn("xiaoxin", "Newbie123") instanceof MainActivity);
    }

    @Test
    public void theSchoolListSearchesByNameOrPinyinAndRefusesASchoolNotOpen() {
        userWithoutSchool("20002", "xiaoyu");
        Activity binding = bindingScreen(logIn("xiaoyu", "Newbie123"), "cd_teacher_role");
        assertEquals("教师绑定学校", ((TextView) Screens.view(binding, "tv_register_title")).getText().toString());
        // The teacher role labels the number field "工号".
        assertTrue(Screens.texts(Screens.view(binding, "csiv_number")).contains("工号"));
        Screens.tap(binding, "csiv_school");
        Activity choose = Screens.next();
        Screens.idle(1000);
        String listed = Screens.texts(Screens.view(choose, "il_school_index"));
        assertTrue(listed, listed.contains("星河实验中学") && listed.contains("青松外国语学校") && listed.contains("阳光第一中学"));

        // This school is listed but not open. The dialog refuses it and the chooser stays open.
        tapRow(Screens.view(choose, "il_school_index"), "阳光第一中学");
        assertEquals("该学校暂未开通，请选择其他学校", Screens.texts(Screens.dialog().getWindow().getDecorView()).split("\n")[0]);
        tapInDialog("bt_confirm");
        assertFalse(choose.isFinishing());

        // "qs" matches 青松外国语学校 by pinyin initials, while "实验" matches by name.
        Screens.type(choose, "set_search", "qs");
        Screens.idle(500);
        assertEquals("青松外国语学校\n", Screens.texts(Screens.view(choose, "rv_school")));
        Screens.type(choose, "set_search", "实验");
        Screens.idle(500);
        assertEquals("星河实验中学\n", Screens.texts(Screens.view(choose, "rv_school")));
        Screens.type(choose, "set_search", "北京");
        Screens.idle(500);
        // A search with no match shows tv_no_result and leaves the result list empty.
        assertEquals(View.VISIBLE, Screens.view(choose, "tv_no_result").getVisibility());
        assertEquals("", Screens.texts(Screens.view(choose, "rv_school")));
    }

    /** The corner radii a school card is drawn with: top left, top right, bottom right, bottom left. */
    private static String radii(View card) throws ReflectiveOperationException {
        StringBuilder radii = new StringBuilder();
        for (String corner : new String[]{"topLeftRadius", "topRightRadius", "bottomRightRadius", "bottomLeftRadius"}) {
            Field field = card.getClass().getDeclaredField(corner);
            field.setAccessible(true);
            radii.append(radii.length() == 0 ? "" : ",").append((int) field.getFloat(card));
        }
        return radii.toString();
    }

    @Test
    public void theCardsOfAGroupOfSchoolsAreRoundedAtItsEndsWhenBoundFromTheBottomUp() throws ReflectiveOperationException {
        Store store = StubBackend.store();
        List<Store.School> added = new ArrayList<>();
        for (String name : new String[]{"新华中学", "兴业中学"}) {
            Store.School school = new Store.School();
            school.id = String.valueOf(901 + added.size());
            school.name = name;
            added.add(school);
        }
        synchronized (store) {
            // Adds schools 901 and 902 under the lock. The finally block removes them even when an
            // assertion fails.
            store.schools.addAll(added);
        }
        try {
            userWithoutSchool("20004", "xiaoqi");
            Activity binding = bindingScreen(logIn("xiaoqi", "Newbie123"), "cd_student_role");
            Screens.tap(binding, "csiv_school");
            Activity choose = Screens.next();
            Screens.idle(1000);
            // The index layout's first child is the RecyclerView that holds the school rows.
            RecyclerView list = (RecyclerView) ((ViewGroup) Screens.view(choose, "il_school_index")).getChildAt(0);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();

            // scrolling back up binds the rows from the bottom up; the X group holds three schools
            List<String> group = new ArrayList<>();
            // Binds every position from the last to the first into fresh holders. Inserting at
            // index 0 puts the group's radii back in top-down order.
            for (int p = adapter.getItemCount() - 1; p >= 0; p--) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
                adapter.bindViewHolder(holder, p);
                String name = Screens.texts(holder.itemView).trim();
                if (name.equals("星河实验中学") || name.equals("新华中学") || name.equals("兴业中学")) {
                    group.add(0, radii(Screens.view(holder.itemView, "cd_school")));
                }
            }
            // The first card is rounded on top, the middle card not at all, and the last card at
            // the bottom, each rounded corner by 11dp in pixels.
            int r = UiUtils.dpToPx(11);
            assertEquals(r + "," + r + ",0,0", group.get(0));
            assertEquals("0,0,0,0", group.get(1));
            assertEquals("0,0," + r + "," + r, group.get(2));
        } finally {
            synchronized (store) {
                store.schools.removeAll(added);
            }
        }
    }

    @Test
    public void bindingNeedsARealNameAndANumberNotTakenInTheSchool() {
        Store.User user = userWithoutSchool("20003", "xiaolu");
        Activity binding = bindingScreen(logIn("xiaolu", "Newbie123"), "cd_student_role");
        pickSchool(binding, "星河", "星河实验中学");

        Screens.type(binding, "csiv_number", "20240701");
        // A number with no name leaves the button disabled. The tap still has to produce the
        // empty-name toast.
        assertFalse(Screens.view(binding, "bt_confirm").isEnabled());
        Screens.tap(binding, "bt_confirm");
        Screens.idle(1200);
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());

        // 20240701 is liming's student number at this school
        Screens.type(binding, "csiv_name", "鹿鸣");
        Screens.tap(binding, "bt_confirm");
        Screens.idle(1200);
        assertEquals("该学号已被绑定", ShadowToast.getTextOfLatestToast());
        // Neither refusal binds the user or starts another screen.
        assertNull(user.schId);
        assertNull(Screens.nextIntent());
    }

    @Test
    public void backFromChoosingTheRoleLogsOut() {
        userWithoutSchool("20004", "xiaolan");
        Activity chooseRole = logIn("xiaolan", "Newbie123");
        // Back on the role screen asks for confirmation before logging out.
        chooseRole.onBackPressed();
        assertEquals("确定退出当前账号吗？", Screens.texts(Screens.dialog().getWindow().getDecorView()).split("\n")[0]);
        tapInDialog("bt_confirm");

        // Confirming clears the service ticket to "", clears the signed-in state and finishes the
        // role screen.
        assertEquals("", UserSession.getServiceTicket());
        assertFalse(UserSession.isLoggedIn());
        assertTrue(chooseRole.isFinishing());

        // the log-in screen it opens has no way back: back there leaves the app
        Activity login = Screens.next();
        assertTrue(login instanceof LoginActivity);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Back on that log-in screen finishes it and kills the process, which ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

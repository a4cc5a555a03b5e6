/*
 * Exercises the study card flow from the profile tab under Robolectric against the stub store.
 * Without a card the tap opens the intro, whose tv_go leads to activation by code. With a card it
 * opens the detail, which shows the end date and the days left and links to the FAQ. Each test
 * sets the user's card in the store with grantStudyCard, and signOut resets it to end 0, the value
 * the tests read as no card.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The study card (我的 → 学习卡): its status, intro and FAQ, and activation by code. */
@RunWith(RobolectricTestRunner.class)
public class StudentStudyCardActivityTest {

    @After
    public void signOut() {
        // end 0: the student has no card again
        Store store = StubBackend.store();
        store.grantStudyCard(store.userByLogin("liming").id, 0);
        ViewUtils.clearLoginInfo();
    }

    /** Signs in, opens 我的 and taps 学习卡; returns the main screen. */
    private static Activity tapStudyCard() {
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(4).performClick();
        Screens.idle(1000);
        Screens.tap(main, "csiv_study_card");
        // Returns the main screen rather than the started one, so a caller can read the entry's
        // own text before taking the next activity.
        return main;
    }

    private static Activity openActivation() {
        // This path goes through the intro, so it works only while the user holds no card.
        tapStudyCard();
        Activity intro = Screens.next();
        Screens.tap(intro, "tv_go");
        return Screens.next();
    }

    @Test
    public void withoutACardTheIntroShowsAndLeadsToActivation() {
        tapStudyCard();
        Activity intro = Screens.next();
        assertEquals(StudentStudyCardDescActivity.class, intro.getClass());
        String shown = Screens.texts(intro);
        assertTrue(shown, shown.contains("我的学习卡"));
        assertTrue(shown, shown.contains("什么是学习卡？"));

        Screens.tap(intro, "tv_go");
        assertEquals(StudentStudyCardActivateActivity.class, Screens.next().getClass());
    }

    @Test
    public void aCardShowsItsEndAndTheDaysLeftWithTheFaqAtHand() {
        Store store = StubBackend.store();
        // dayStart(31) - 1 is the last millisecond before day 31 begins, that is the end of day
        // 30, so the detail counts 30 days left.
        long end = store.dayStart(31) - 1;
        store.grantStudyCard(store.userByLogin("liming").id, end);
        // The expected date uses the default time zone and locale, and the screen text must match
        // it exactly.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(end));
        Activity main = tapStudyCard();
        assertTrue(Screens.texts(main), Screens.texts(main).contains("学习卡\n有效期至：" + date));

        Activity card = Screens.next();
        Screens.idle(1000);
        assertEquals(StudentStudyCardDetailActivity.class, card.getClass());
        String shown = Screens.texts(card);
        assertTrue(shown, shown.contains("有效期至：" + date));
        // The newlines around 30 keep it from matching as part of a longer number.
        assertTrue(shown, shown.contains("\n30\n"));

        // The title's right button opens the FAQ.
        Screens.tap(card, "base_fl_custom_title_right_one");
        Activity faq = Screens.next();
        assertEquals(StudentStudyCardQaActivity.class, faq.getClass());
        assertTrue(Screens.texts(faq), Screens.texts(faq).contains("什么是学习卡？"));
    }

    @Test
    public void activationByCodeIsRefusedAndGivesNoCard() {
        Activity activate = openActivation();
        // a pasted code gets its dashes
        Screens.type(activate, "et_code", "ABCDEF123456XYZ9");
        // Sixteen characters are split into groups of 6, 6 and 4 joined by dashes.
        assertEquals("ABCDEF-123456-XYZ9", ((EditText) Screens.view(activate, "et_code")).getText().toString());
        Screens.tap(activate, "tv_go");
        Screens.idle(1500);

        // The stub backend refuses this code: only a toast shows, with no dialog and no next
        // screen, and neither the store nor the cached user info gains an end time.
        assertEquals("激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.dialog());
        assertNull(Screens.nextIntent());
        assertEquals(0, StubBackend.store().studyCardEnd(StubBackend.store().userByLogin("liming").id));
        assertEquals(0, UserSession.getUserInfo().studyCardEndTime);

        // A code too short for the format gets its own message, and again nothing is started.
        Screens.type(activate, "et_code", "ABC12");
        Screens.tap(activate, "tv_go");
        Screens.idle(1500);
        assertEquals("激活码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent());
    }
}

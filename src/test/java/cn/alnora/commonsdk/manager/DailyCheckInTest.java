/*
 * Checks the daily check-in as the app's start performs it. The day of the last check-in is kept
 * in preferences under a key ending in the user's id and compared with the day of the year. A
 * teacher is never checked in, and a student who signs in next on the same phone gets their own
 * check-in.
 */
package cn.alnora.commonsdk.manager;

import static org.junit.Assert.assertEquals;

import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily check-in as the app does it: a student opening the app is checked in for the day. */
@RunWith(RobolectricTestRunner.class)
public class DailyCheckInTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static int today() {
        // Gives 1 to 366 for the current local day; the stored default of 0 therefore never
        // matches and means no check-in yet.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void aStudentOpeningTheAppIsCheckedInForTheDay() {
        int before = StubBackend.store().checkinDays("10001");
        Screens.home("liming");
        // The preference is written only after the check-in request succeeds, so waiting for it
        // also waits for the store.
        StubBackend.awaitMain(() -> PreferenceUtils.getIntWithDefault("check_in_day_of_year_10001", 0) == today());
        assertEquals(before + 1, StubBackend.store().checkinDays("10001"));
    }

    @Test
    public void aTeacherIsNotCheckedInAndTheNextStudentOnTheDeviceIsCheckedInForThemselves() {
        Screens.home("wangfang");
        // There is no event to wait for when no check-in should happen, so this idles for a fixed
        // time.
        Screens.idle(500);
        assertEquals(0, StubBackend.store().checkinDays("10002"));
        // The teacher's key is never written.
        assertEquals(0, PreferenceUtils.getIntWithDefault("check_in_day_of_year_10002", 0));

        ViewUtils.clearLoginInfo();
        int before = StubBackend.store().checkinDays("10003");
        Screens.home("chenjing");
        // Uses the new student's own key, so the teacher's session on the same phone leaves no
        // trace in it.
        StubBackend.awaitMain(() -> PreferenceUtils.getIntWithDefault("check_in_day_of_year_10003", 0) == today());
        assertEquals(before + 1, StubBackend.store().checkinDays("10003"));
    }
}

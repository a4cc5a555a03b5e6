/*
 * Calls the config request directly as a signed-in student and counts the check-in days the store
 * records. The first request of the day checks the student in once; a second one on the same day
 * adds nothing.
 */
package cn.alnora.commonsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.api.ConfigRepository;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.stubserver.Store;
import cn.alnora.testing.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInManagerTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    @Test
    public void aStudentsRequestsCheckInOnceADay() {
        Store.User student = StubBackend.signIn("chenjing");
        // The store may already hold seeded days, so the count is compared with this baseline.
        int before = StubBackend.store().checkinDays(student.id);

        // any request of a signed-in student checks in first
        new ConfigRepository(ApplicationProvider.getApplicationContext()).fetchAppConfig().blockingFirst();
        // blockingFirst waits only for the config response; the check-in is recorded on the main
        // thread, so this waits for it there.
        StubBackend.awaitMain(() -> CheckInManager.getInstance().isCheckedInToday(student.id));
        assertEquals(before + 1, StubBackend.store().checkinDays(student.id));

        new ConfigRepository(ApplicationProvider.getApplicationContext()).fetchAppConfig().blockingFirst();
        assertTrue(CheckInManager.getInstance().isCheckedInToday(student.id));
        // The second request sees the day already checked in and does not check in again.
        assertEquals(before + 1, StubBackend.store().checkinDays(student.id));
    }
}

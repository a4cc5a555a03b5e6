/*
 * Writes log lines through LogClient and reads its day files straight from disk. Each file holds
 * gzip data and is named after its day's local midnight in epoch millis, under logan_v1 in the
 * app's root path. Renaming today's file to yesterday's name stands in for a day change, after
 * which the client must start a new file for today rather than append to the old one.
 */
package cn.alnora.commonsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogClientTest {

    private static String read(File dayFile) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(dayFile))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * For example, daysAgo 1 at any hour gives the previous day at 00:00:00.000 in the default
     * time zone, in epoch millis, which is the file name LogClient uses for that day.
     */
    private static long dayStart(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void writesEachDayToItsOwnFile() throws IOException {
        LogClient.getInstance().init(ApplicationProvider.getApplicationContext());
        // Runs whatever init posted to the main looper before the first line is logged.
        shadowOf(Looper.getMainLooper()).idle();

        LogClient.logNative("打开课程");
        File logDir = new File(FileUtils.getRootPath(), "logan_v1");
        File today = new File(logDir, String.valueOf(dayStart(0)));
        assertTrue(read(today).contains("打开课程"));

        // what was written so far becomes yesterday's file; today's writes start a new one
        File yesterday = new File(logDir, String.valueOf(dayStart(1)));
        assertTrue(today.renameTo(yesterday));
        LogClient.logNative("完成练习");
        assertTrue(read(today).contains("完成练习"));
        assertFalse(read(today).contains("打开课程"));
        // Only two files exist, yesterday's renamed one and today's new one.
        assertEquals(2, logDir.list().length);
    }
}

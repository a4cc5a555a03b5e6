/*
 * Wraps SimpleDateFormat: most format and parse methods are aliases that all reach getDateFormat,
 * which builds a new formatter for each call in the default locale and time zone. Parsing returns
 * epoch milliseconds, and formatDuration turns a millisecond count into text with unit letters.
 */
package cn.alnora.commonsdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them. An empty pattern means the default "yyyy-MM-dd"; a text that
 * does not parse gives 0.
 */
public final class DateUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";
    /**
     * Duration formats name the units shown: minutes and seconds, or hours too.
     */
    public static final String DURATION_FORMAT = "ms";
    public static final String DURATION_FORMAT_WITH_HOURS = "hms";

    private DateUtils() {
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        // A new instance each call because SimpleDateFormat is not thread-safe; a malformed
        // pattern makes the constructor throw IllegalArgumentException.
        return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern, Locale.getDefault());
    }

    public static SimpleDateFormat createFormatter(String pattern) {
        return getDateFormat(pattern);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        return getDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date, SimpleDateFormat format) {
        // Uses the caller's formatter as it is, so its own time zone and locale apply instead of
        // the defaults.
        return format.format(date);
    }

    public static String formatDate(long millis, String pattern) {
        // millis are epoch milliseconds shown in the default time zone, so 0 gives the epoch day
        // at or east of UTC and the day before it west of UTC.
        return formatDate(new Date(millis), pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String format(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    public static String format(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatMillis(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatTimestamp(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String millis2String(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String date2String(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static long parse(String text, String pattern) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // instead of failing, and text after a matching prefix is ignored; a null text throws
            // NullPointerException, which the catch turns into 0.
            return getDateFormat(pattern).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static long parseMillis(String text, String pattern) {
        return parse(text, pattern);
    }

    public static long parseDate(String text) {
        return parse(text, DEFAULT_PATTERN);
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static int getCurrentYear() {
        // The year in the default time zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * A duration in the units the format names ("h", "m", "s"), largest first, showing at most
     * maxUnits of them from the first non-zero one: 125000 ms in "ms" is "2m5s".
     */
    public static String formatDuration(String format, long millis, int maxUnits) {
        // Integer division drops the part below a second: 1999 ms counts as 1 s.
        long seconds = millis / 1000;
        // Without "h" in the format the hours slot stays 0 and minutes are not capped, so two
        // hours in "ms" give 7200 s, shown as "120m0s".
        long[] values = format.contains("h")
                ? new long[]{seconds / 3600, seconds % 3600 / 60, seconds % 60}
                : new long[]{0, seconds / 60, seconds % 60};
        String[] units = {"h", "m", "s"};
        StringBuilder text = new StringBuilder();
        int shown = 0;
        // Leading zero units are skipped, but once a unit is shown the later zeros are kept, and
        // seconds are never skipped: 3600000 ms in "hms" with maxUnits 2 gives "1h0m", 0 ms gives
        // "0s", and maxUnits 0 gives an empty string.
        for (int i = 0; i < 3 && shown < maxUnits; i++) {
            if (values[i] == 0 && text.length() == 0 && i < 2) {
                continue;
            }
            text.append(values[i]).append(units[i]);
            shown++;
        }
        return text.toString();
    }

    public static String formatDate(String format, long millis, int maxUnits) {
        // Does the same as formatDuration; its (String, long, int) parameters keep it apart from
        // the Date overloads.
        return formatDuration(format, millis, maxUnits);
    }
}

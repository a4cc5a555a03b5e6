/*
 * Static accessors for the private "update_js_preference" SharedPreferences file, which is opened
 * from the app context on every call. The file holds long values and their total sizes under key +
 * "_total_size", a set of ignored version numbers stored as strings, and the day of the year on
 * which JS prompts are ignored, where -1 means none.
 */
package cn.alnora.course.study.update;

import android.content.Context;
import android.content.SharedPreferences;

import cn.alnora.basicres.utils.UiUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class UpdatePrefs {
    private static final String PREF_NAME = "update_js_preference";
    public static long getLong(String key) {
        return getPrefs().getLong(key, 0L);
    }

    public static long getTotalSize(String key) {
        return getPrefs().getLong((key + "_total_size"), 0L);
    }

    public static Set<String> getIgnoreVersions() {
        Set<String> set = getPrefs().getStringSet("ignoreVersions", new HashSet<>());
        System.out.println("js update ignoreVersions = " + set);
        return set;
    }

    private static SharedPreferences getPrefs() {
        return UiUtils.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveIgnoreDay() {
        // Only DAY_OF_YEAR is saved, so checkJsUpdate skips non-forced prompts for the rest of
        // that calendar day.
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        System.out.println("js update ignoreDay save = " + day);
        getPrefs().edit().putInt("jsIgnoreDay", day).apply();
    }

    /**
     * putLong and putTotalSize write with commit, which blocks until the value is saved, while the
     * other setters use apply.
     */
    public static void putLong(String str, long j) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(str, j);
        edit.commit();
    }

    public static void putTotalSize(String str, long j) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong((str + "_total_size"), j);
        edit.commit();
    }

    /**
     * Versions are stored as decimal strings, so 12 is kept as "12"; a version that is already
     * present causes no write.
     */
    public static void addIgnoreVersion(int i) {
        // copy, since the set returned by SharedPreferences must not be modified
        final Set<String> ignoreVersions = new HashSet<>(getIgnoreVersions());
        if (!ignoreVersions.contains(i + "")){
            ignoreVersions.add(i + "");
            getPrefs().edit().putStringSet("ignoreVersions", ignoreVersions).apply();
        }
    }

    public static int getIgnoreDay() {
        int day = getPrefs().getInt("jsIgnoreDay", -1);
        System.out.println("js update ignoreDay get = " + day);
        return day;
    }

    public static void clearIgnoreDay() {
        System.out.println("js update clearIgnoreDay -------");
        getPrefs().edit().putInt("jsIgnoreDay", -1).apply();
    }
}

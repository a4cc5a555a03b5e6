/*
 * Stores app settings as key/value pairs in one private SharedPreferences file, reached through
 * the app-wide context holder on every call. Getters without a default fall back to false, 0 or an
 * empty string; the WithDefault variants take the fallback from the caller. Writers use apply,
 * which updates memory at once and writes to disk in the background. putTimedString and
 * getTimedString wrap a string and its write time into Gson JSON under one key.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import cn.alnora.basicres.config.AppContextHolder;

public class PreferenceUtils {

    /**
     * The file name holding every key; changing it makes all previously stored values unreachable.
     */
    private static final String PREF_NAME = "unpus_app";

    public static String getString(String key, String defaultValue) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static SharedPreferences getPrefs(){
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(String key) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static Float getFloat(String key) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getFloat(key, 0f);
    }

    /**
     * A missing key and a stored 0 both read as 0; use getIntWithDefault when the difference
     * matters.
     */
    public static int getInt(String key) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static Long getLong(String key) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getLong(key, 0l);
    }

    public static String getStringOrEmpty(String key) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply rather than commit, so the removal is visible at once but no success result is
     * reported.
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Passing null as the value has the same effect as remove.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }



    /**
     * 获取int值，如果没有，返回默认值
     * @param key
     * @param def
     * @return
     */
    public static int getIntWithDefault(String key, int def) {
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, def);
    }


    /**
     * 存储带有时间戳的String值
     * @param key
     * @param value
     */
    public static void putTimedString(String key, String value) {
        // The value and the current epoch millis, as decimal text, are turned into one string by
        // Gson and stored under key.
        TimedValue timedValue = new TimedValue();
        timedValue.value = value;
        timedValue.timestamp = ""+ System.currentTimeMillis();
        String timedValueString = toJson(timedValue);

        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.putString(key, timedValueString);
        editor.apply();
    }


    /**
     * The boxed value is unboxed, so a null argument throws NullPointerException.
     */
    public static void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static Boolean getBooleanWithDefault(String key, boolean def) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getBoolean(key, def);
    }



    /**
     * 存储的带有时间戳的String值
     * @param key
     * @return
     */
    public static TimedValue getTimedString(String key) {
        // A missing or empty key yields empty strings in both fields rather than null. A value
        // that is not a JSON object, such as one written by putString, makes Gson throw.
        String json = getStringOrEmpty(key);
        TimedValue timedValue = new TimedValue();
        if (TextUtils.isEmpty(json)) {
            timedValue.timestamp = "";
            timedValue.value = "";
        } else {
            timedValue = fromJson(json);
        }
        return timedValue;
    }


    /**
     * timestamp holds epoch milliseconds as decimal text, so parse it with Long.parseLong before
     * comparing ages.
     */
    public static class TimedValue {
        public String timestamp;
        public String value;
    }

    private static String toJson(TimedValue timedValue) {
        Gson g = new Gson();
        String str = g.toJson(timedValue);
        return str;
    }

    private static TimedValue fromJson(String json) {
        Gson g = new Gson();
        TimedValue timedValue = g.fromJson(json, TimedValue.class);
        return timedValue;
    }


    /**
     * Unboxed like putBoolean, so a null Float throws.
     */
    public static void putFloat(String key, Float value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static Float getFloatWithDefault(String key, float def) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getFloat(key, def);
    }


    /**
     * Unboxed like putBoolean, so a null Long throws.
     */
    public static void putLong(String key, Long value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static Long getLongWithDefault(String key, long def) {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getLong(key, def);
    }


    /**
     * Removes every key in this file, including timed values.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

    }
}

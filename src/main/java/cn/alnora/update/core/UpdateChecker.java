/*
 * Decides whether to skip from two sources: a string set of ignored versions in private
 * SharedPreferences, and the version code of the installed package.
 */
package cn.alnora.update.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 判断一个新版本是否需要提示
 */
public class UpdateChecker {

    private static final String PREF_NAME = "update_preference";
    private static final String KEY_IGNORE_VERSIONS = "ignore_versions";

    /**
     * 版本号不高于已安装的版本，或者用户已选择忽略该版本时跳过。
     * 例如已安装 207600 时，"207600" 跳过，"207700" 不跳过。
     *
     * @param versionCode 新版本的版本号
     */
    public boolean shouldSkipUpdate(Context context, String versionCode) {
        // This is an exact string match, while the later check is numeric: "0207700" is not found
        // in an ignored set holding "207700", yet it still parses to 207700.
        if (getPrefs(context).getStringSet(KEY_IGNORE_VERSIONS, Collections.<String>emptySet()).contains(versionCode)) {
            return true;
        }
        try {
            // getLongVersionCode returns the full long version code on newer platforms and the int
            // versionCode on older ones.
            long installed = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            return Long.parseLong(versionCode) <= installed;
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            // An unparsable code such as "2.1", or a missing package, means "don't skip", so the
            // prompt is still shown.
            return false;
        }
    }

    /**
     * 记住用户忽略的版本，之后不再提示这个版本
     */
    public void ignoreVersion(Context context, String versionCode) {
        SharedPreferences prefs = getPrefs(context);
        // SharedPreferences 返回的集合不能修改，复制一份再写回
        Set<String> versions = new HashSet<>(prefs.getStringSet(KEY_IGNORE_VERSIONS, Collections.<String>emptySet()));
        versions.add(versionCode);
        // apply writes to disk asynchronously, but the in-memory set updates at once, so the next
        // shouldSkipUpdate already sees the ignored version.
        prefs.edit().putStringSet(KEY_IGNORE_VERSIONS, versions).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Reads device and app facts through Android system services and the package manager. Each method
 * is static and stands alone; the permission name is the only shared state. Most string getters
 * turn null or a failed lookup into an empty string, while the version code and the guide version
 * fall back to 1, so callers rarely need null checks. Process and task queries ask ActivityManager
 * about the calling app by comparing package names, class names or process ids. getDeviceId
 * reaches TelephonyManager only after a runtime permission check.
 */
package cn.alnora.basicres.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    /**
     * Permission checked by getDeviceId before any telephony call; when it is not granted the
     * method returns an empty string.
     */
    private static String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;

    /***
     * 获取语言 英文 example: en
     */
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统支持的 Locale[]
     */
    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取当前设备品牌
     *
     * @return String
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        // Maps a null build field to "" so callers can concatenate or compare without null checks;
        // getModel and getOsVersion follow the same rule.
        return brand == null ? "" : brand;
    }

    /**
     * 获取设备手机型号
     *
     * @return String
     */
    public static String getModel() {
        String model = Build.MODEL;
        return model == null ? "" : model;
    }

    /**
     * 获取设备系统版本号
     *
     * @return String
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        return version == null ? "" : version;
    }

    //activity是否在栈顶部
    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the first task, which is the foreground one; an empty list leaves the
        // result false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        boolean isOnTop = false;
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Matches by package only, so any activity of this app on top counts, not one
            // particular activity.
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                isOnTop = true;
            }
        }
        return isOnTop;
    }

    /**
     * True only when the process name equals the package name, which is the default process; a
     * process named with a ":suffix", or a lookup that yields "", gives false.
     */
    public static boolean isMainProcess(Context context) {
        // 当前进程名称
        String currentProcessName = getCurrentProcessName(context);
        // 获取当前应用的包名
        return context.getPackageName().equals(currentProcessName);
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // When the phone-state permission is missing, all telephony calls are skipped and ""
            // is returned.
            if (EasyPermission.hasPermissions(context, new String[]{readPhoneStatePermission})) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                //唯一的设备ID：
                //GSM手机的 IMEI 和 CDMA手机的 MEID.
                // Return null if device ID is not available.
                deviceId = telephonyManager.getDeviceId();
                // Tries three sources in order and stops at the first non-empty one: the default
                // device id, then slot 0, then slot 1. The two slot lookups run only on API 23 (M)
                // and above, so below M only the default id is tried.
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 获取SIM卡IMEI码 //SIM卡ID (在某些设备上可能是等同于设备ID的15或18位IMEI)。
                    deviceId = telephonyManager.getDeviceId(0);
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 获取第二个SIM卡IMEI码 //SIM卡ID (在某些设备上可能是等同于设备ID的15或18位IMEI)。
                    deviceId = telephonyManager.getDeviceId(1);
                }
            }
        } catch (Exception e) {
            // Any failure, for example a SecurityException, ends the lookup; whatever deviceId
            // held at that point is still returned below.
            e.printStackTrace();
        }

        // Normalises a null from the telephony calls to "".
        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }


    public static String getCurrentProcessName(Context context) {
        String processName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans all running processes for the one whose pid equals this process; if there is no
        // match the result stays "".
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) {
                processName = process.processName;
            }
        }
        return processName;
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for the basic package info only; if the lookup fails, "" is returned
            // below.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // 1 is the fallback when the package lookup throws.
            return 1;
        }
    }

    /**
     * App是否在前台运行
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // API 21
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } else {
            // Before API 21 the package of the top task decides, as in isAppOnTop.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取GUIDE_VERSION
     */
    public static int getGuideVersion(Activity activity) {
        int guide = 1;
        try {
            // GET_META_DATA is required; without it appInfo.metaData is null.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the integer meta-data entry from the manifest's application element. A null
            // metaData throws and falls back to 1, while a bundle that lacks the key yields
            // getInt's default of 0.
            guide = appInfo.metaData.getInt("GUIDE_VERSION");
        } catch (Exception e) {
            e.printStackTrace();
            guide = 1;
        }
        return guide;
    }

    public static boolean isActivityInTasks(Context context, String activityClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks; a task matches when the given fully qualified class name is
        // its top or its base activity.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : task) {

            // Logs the top and base class names of each task at verbose level while scanning.
            LogUtils.verboseMessage(" top1 : " + taskInfo.topActivity.getClassName() + "   base1 : "
                    + taskInfo.baseActivity.getClassName());
            if (taskInfo.topActivity.getClassName().equals(activityClassName)
                    || taskInfo.baseActivity.getClassName().equals(activityClassName)) {
                return true;
            }

        }
        return false;
    }
}

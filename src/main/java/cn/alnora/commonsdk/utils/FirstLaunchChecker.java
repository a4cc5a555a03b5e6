/*
 * Compares the running package's version code with the one saved in preferences at the last first
 * launch, and saves the new code when they differ, so the first call after an install or update
 * gives true. The method is synchronized, so two threads calling at once cannot both get true.
 */
package cn.alnora.commonsdk.utils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.DeviceUtils;

/**
 * Tells whether this is the first launch of the installed version, so work that comes with a new
 * package (such as copying its bundled files) runs after an install or an update.
 */
public final class FirstLaunchChecker {
    private static final String KEY_LAUNCHED_VERSION = "first_launch_version_code";

    private FirstLaunchChecker() {
    }

    /**
     * True once per version: the launch is recorded, so later calls give false.
     */
    public static synchronized boolean isFirstLaunch() {
        int version = DeviceUtils.getVersionCode(AppContextHolder.getContext());
        // The default of -1 makes a fresh install count as a first launch. If 12 is saved and 13
        // is running, 13 is saved and the result is true; the next call reads 13 and gives false.
        // A downgrade counts too, since only equality is tested.
        if (PreferenceUtils.getIntWithDefault(KEY_LAUNCHED_VERSION, -1) == version) {
            return false;
        }
        PreferenceUtils.putInt(KEY_LAUNCHED_VERSION, version);
        return true;
    }
}

/*
 * Holds compile-time constants for this module's build: a non-debug release build with no flavor,
 * version code -1 and an empty version name, with the deprecated applicationId equal to the
 * library package name.
 */
package cn.alnora.classactivity;

/**
 * Build constants of this module.
 */
public final class BuildInfo {
    public static final boolean debug = false;
    public static final String libraryPackageName = "cn.alnora.classactivity";
    @Deprecated
    public static final String applicationId = "cn.alnora.classactivity";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = -1;
    public static final String versionName = "";
}

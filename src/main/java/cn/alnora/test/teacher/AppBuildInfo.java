/*
 * Exposes fixed build constants for the teacher module: debug flag, package name, build type,
 * flavor and version fields.
 */
package cn.alnora.test.teacher;

public final class AppBuildInfo {
    public final static boolean debug = false;
    public final static String packageName = "cn.alnora.test.teacher";
    public final static String buildType = "release";
    public final static String flavor = "";
    public final static int versionCode = -1;
    public final static String versionName = "";

    @Deprecated
    public static final String legacyPackageName = "cn.alnora.test.teacher";
}

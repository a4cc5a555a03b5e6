/*
 * Holds fixed build constants for the training module: a release, non-debug build with an empty
 * flavor and version name and version code -1.
 */
package cn.alnora.training;

public final class TrainingBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.alnora.training";
    /**
     * Same value as APPLICATION_ID, kept under a deprecated name.
     */
    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "cn.alnora.training";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}

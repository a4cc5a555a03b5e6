package cn.alnora.learning.student;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "cn.alnora.learning.student";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Field from the project's library package name
    public static final String LIBRARY_PACKAGE_NAME = "cn.alnora.learning.student";
}

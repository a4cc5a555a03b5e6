package cn.alnora.andserver;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "cn.alnora.andserver";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = Boolean.parseBoolean(null);

    public static final String FLAVOR = "";

    public static final String LIBRARY_PACKAGE_NAME = "cn.alnora.andserver";

    public static final int VERSION_CODE = -1;

    public static final String VERSION_NAME = "";
}

package cn.alnora.clio.engine;

/**
 * BuildConfig类.
 */
public final class BuildConfig {
    /**
     * 是否调试模式.
     */
    public static final boolean DEBUG = false;
    /**
     * 包名.
     */
    public static final String LIBRARY_PACKAGE_NAME = "cn.alnora.clio.engine";
    /**
     * 应用ID.
     */
    @Deprecated
    public static final String APPLICATION_ID = "cn.alnora.clio.engine";
    /**
     * 构建类型.
     */
    public static final String BUILD_TYPE = "release";
    /**
     * 产品风格变体.
     */
    public static final String FLAVOR = "";
    /**
     * 版本号.
     */
    public static final int VERSION_CODE = 10000;
    /**
     * 版本名称.
     */
    public static final String VERSION_NAME = "0.1.0";
}

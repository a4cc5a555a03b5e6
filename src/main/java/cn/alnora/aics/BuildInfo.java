package cn.alnora.aics;

/**
 * 构建信息类，存储应用的构建相关信息
 */
public final class BuildInfo {
    /**
     * 应用包名
     */
    public static final String PACKAGE_NAME = "cn.alnora.aics";

    /**
     * 构建类型（如 debug/release）
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 是否为调试版本
     */
    public static final boolean DEBUG = false;

    /**
     * 版本代码
     */
    public static final int VERSION_CODE = 10000;

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "0.0.3";
}

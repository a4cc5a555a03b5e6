package cn.alnora.course.study.util;

import cn.alnora.course.study.constants.StudyConstants;

/**
 * 本地 web 服务（WebServerService，127.0.0.1:8190）的地址
 */
public final class ServerUrlProvider {

    private ServerUrlProvider() {
    }

    /**
     * 接入层地址，H5 页面从这里加载，例如 http://127.0.0.1:8190
     */
    public static String getBaseUrl() {
        return StudyConstants.BASE_URL;
    }

    /**
     * 本机服务地址，后接 "/local" 与 h5video 缓存目录下文件的绝对路径即可读取该文件
     */
    public static String getLocalHostURL() {
        return StudyConstants.BASE_URL;
    }
}

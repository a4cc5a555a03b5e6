/*
 * Fixed values for the study module: the local web server's host and port, string keys for
 * offline-resource flags, request header names and values, app credentials and a video URL format.
 */
package cn.alnora.course.study.constants;

/**
 * <p>ClassName:StudyConstants
 * <p>Description:学习模块---常量管理类
 */

public final class StudyConstants {

    // WebServer
    public static final int PORT = 8190;
    public static final String SUBDOMAIN = "www";
    public static final String HOST = "127.0.0.1";
    /**
     * BASE_URL repeats HOST and PORT as a literal, so changing either constant alone does not
     * update it.
     */
    public static final String BASE_URL = "http://127.0.0.1:8190";  // 接入层
    /**
     * Points at the same server as BASE_URL, under an added /local path segment.
     */
    public static final String LOCAL_BASE_URL = "http://127.0.0.1:8190/local";  // 本地文件层

    /**
     * These three are only key names; the flag values themselves are stored elsewhere.
     */
    public static final String DYNAMIC_IP_FLAG_KEY = "is_dynamic_ip";
    public static final String INIT_WEB_FILE_FLAG_KEY = "is_init_web_file";  // 首次初始化离线资源
    public static final String INIT_WEB_FILE_INITIALIZING_KEY = "init_web_file_is_initializing";  // 正在初始化离线资源

    // WebRequest
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SECRET_ID = "YOUR_SECRET_ID";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * A format with one %s slot, meant to be filled with a video id through String.format.
     */
    public static final String VIDEO_URL_TEMPLATE = "https://m.youku.com/video/id_%s?";
}

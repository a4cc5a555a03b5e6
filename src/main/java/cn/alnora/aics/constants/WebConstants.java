package cn.alnora.aics.constants;

/**
 * WebView相关常量类
 * 统一管理WebView相关的常量定义
 */
public final class WebConstants {
    
    /**
     * WebView URL参数键
     */
    public static final String EXTRA_WEBVIEW_URL = "webview_url";
    
    /**
     * WebView标题参数键
     */
    public static final String EXTRA_WEBVIEW_TITLE = "webview_title";
    
    /**
     * 测试用户ID
     */
    public static final String TEST_USER_ID = "test_001";
    
    /**
     * 测试用户名
     */
    public static final String TEST_USER_NAME = "test";
    
    /**
     * 服务未初始化错误码
     */
    public static final int ERROR_NOT_INITIALIZED = 10023;
    
    /**
     * 上下文为空错误码
     */
    public static final int ERROR_CONTEXT_NULL = 10024;
    
    /**
     * 错误码
     */
    public static final int ERROR_RESERVED = 10025;
}

package cn.alnora.aics.constants;

/**
 * URL常量类
 * 统一管理应用中使用的所有URL常量
 */
public final class UrlConstants {
    
    /**
     * 测试环境基础URL
     */
    public static final String BASE_URL_DEBUG = "http://aigctest.example";
    
    /**
     * 生产环境基础URL
     */
    public static final String BASE_URL = "https://aigc.example";
    
    /**
     * 测试环境WebView URL
     */
    public static final String REPLY_URL_DEBUG = "https://aigctest.example/ai-service/reply";
    
    /**
     * 生产环境WebView URL
     */
    public static final String REPLY_URL = "https://aigc.example/ai-service/reply";
    
    /**
     * API接口路径
     */
    public static final String PROJECT_SUB_PATH = "/api/aigc/sbc/aiService/project-sub/";
}

package cn.alnora.aics.constants;

/**
 * API请求参数常量类
 * 统一管理所有API请求参数的键名
 */
public class RequestParams {
    
    /**
     * 应用类型参数键
     */
    public static final String KEY_TYPE = "type";
    
    /**
     * 产品ID参数键
     */
    public static final String KEY_PRODUCT = "product";
    
    /**
     * 场景参数键
     */
    public static final String KEY_SCENES = "scenes";
    
    /**
     * 项目ID参数键
     */
    public static final String KEY_PROJECT_ID = "projectId";
    
    /**
     * 提交来源参数键
     */
    public static final String KEY_SUBMIT_SOURCE = "submitSource";
}

package cn.alnora.clio.engine.entity;

import java.util.Map;

/**
 * 评测参数.
 */
public class EvaluationParam {
    /**
     * 用户ID.
     */
    public String userId;
    /**
     * 评测接口名称.
     */
    public String apiName;
    /**
     * 评测文本.
     */
    public String transcript;
    /**
     * 评分等级.
     */
    public Integer rank;
    /**
     * 录音文件目录.
     */
    public String fileName;
    /**
     * 录音文件名.
     */
    public String filePath;
    /**
     * 扩展参数：audioType、nsEnabled、vadEnabled、agcEnabled.
     */
    public Map<String, Object> parameters;
}

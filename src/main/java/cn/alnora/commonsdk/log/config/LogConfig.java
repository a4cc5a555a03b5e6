/*
 * Upload settings, also filled by Gson from the server reply: count or time window, batch size
 * limit, per-category minimum levels.
 */
package cn.alnora.commonsdk.log.config;

import java.util.HashMap;

/**
 * 上传配置信息
 */
public class LogConfig {

    public long startTime;
    public long endTime;

    public String uploadToken;

    public long rangeSeconds;

    public long maxCount;

    public long timestamp;

    public long maxBatchBytes;

    public HashMap<String, Integer> levelFilter;

}

/*
 * One queued upload job: a payload, a LogUploader type code and a config.
 */
package cn.alnora.commonsdk.log.upload;

import cn.alnora.commonsdk.log.config.LogConfig;

/**
 * 日志上传任务类
 */
public class LogTask {

    public String payload;

    public int taskType;

    public LogConfig config;
}

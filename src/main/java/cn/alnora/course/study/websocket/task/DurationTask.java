/*
 * Mutable holder for one queued request that DurationTaskExecutor sends over the socket.
 */
package cn.alnora.course.study.websocket.task;

public class DurationTask {
    public int type;
    public String module;
    public String moduleGroup;
    public long duration;
    public String url;
    public int concurrent;
    public long sendTimestamp;
}

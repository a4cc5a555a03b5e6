/*
 * Event with an int code and three status constants valued 1 to 3; code starts at 0 until set.
 */
package cn.alnora.commonsdk.entity.event;

public class ServerStartStatusEvent {
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_INITIALIZING = 3;

    public int code;
}

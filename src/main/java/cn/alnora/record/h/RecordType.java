/*
 * The two media kinds a recording can target: audio or video.
 */
package cn.alnora.record.h;

public enum RecordType {
    /**
     * 音频
     */
    AUDIO,

    /**
     * 视频
     */
    VIDEO
}

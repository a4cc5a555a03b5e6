/*
 * Shared settings for audio capture: PCM and AAC encoding parameters, recording file extensions,
 * and numeric error codes for each recording stage.
 */
package cn.alnora.record.g;

public class RecordConstants {
    //音频编码相关参数
    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNEL_COUNT = 1;
    public static final int FRAME_RATE = 32;
    public static final int BIT_RATE = 32000;
    public static final int SAMPLE_BITS = 16;
    /**
     * A 7-byte ADTS header is the form without CRC, the same size AacEncoder and AdtsUtils use.
     */
    public static final int ADTS_HEADER_SIZE = 7;
    public static final int UPDATE_INTERVAL = 100;
    //波形音频文件
    public static final String WAV_EXTENSION = ".wav";
    public static final String MP3_EXTENSION = ".mp3";
    public static final String AAC_EXTENSION = ".aac";

    //错误定义
    public static final int ERROR_INIT = 99301;// 录音初始化出错
    public static final int ERROR_START = 99302;// 录音开始出错
    public static final int ERROR_STOP = 99303;// 录音结束出错
    public static final int ERROR_WRITE = 99304;// 录音写入出错
    public static final int ERROR_ENCODE = 99305;// 编码出错

}

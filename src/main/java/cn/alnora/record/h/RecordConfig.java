package cn.alnora.record.h;

import cn.alnora.record.RecordOptions;

/**
 * 录音配置. 取值为 0 的音频参数由 AudioRecorder 补上默认值（麦克风、16000 Hz、单声道、16 位 PCM）.
 */
public class RecordConfig implements RecordOptions {
    /**
     * 输出格式，见 RecordFormat：0 wav，1 aac，2 mp3.
     */
    public int format;
    /**
     * AudioRecord 的音频源（MediaRecorder.AudioSource）.
     */
    public int audioSource;
    /**
     * 采样率.
     */
    public int sampleRate;
    /**
     * 声道配置（AudioFormat.CHANNEL_IN_*）.
     */
    public int channelConfig;
    /**
     * 采样编码（AudioFormat.ENCODING_*）.
     */
    public int audioFormat;
    /**
     * 每次读取的字节数，0 表示使用缓冲区大小.
     */
    public int readSize;
    /**
     * 是否降噪.
     */
    public boolean nsEnabled;
    /**
     * 是否开启语音检测.
     */
    public boolean vadEnabled;
    /**
     * 是否自动增益.
     */
    public boolean agcEnabled;
    /**
     * 以下任一开关打开时按 16 位采样读取.
     */
    public boolean sampleFrameEnabled;
    public boolean sampleReadEnabled;
    public boolean sampleLevelEnabled;
}

package cn.alnora.record;

import cn.alnora.record.h.RecordItem;

/**
 * 录音抽象
 */
public interface Recorder {

    /**
     * 开始录音动作， 该方法可以在主线程和子线程中执行
     *
     * @param item 录音参数，为空时回调错误
     */
    void start(RecordItem item, RecordCallback listener);

    /**
     * 是否在录音
     *
     * @return true 表示正在录音
     */
    boolean isRecording();

    /**
     * 取消
     */
    void cancel();

    /**
     * 停止并回调结果
     */
    void stop();

    /**
     * 释放资源
     */
    void destroy();

}

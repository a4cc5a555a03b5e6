package cn.alnora.record;

import cn.alnora.record.h.RecordItem;

/**
 * 录音监听器
 */
public interface RecordCallback {


    /**
     * 开始录音
     */
    void onStart();

    /**
     * 进度回调
     *
     * @param db       当前分贝
     * @param progress 获取进度
     */
    void onProgress(int progress, int db);

    /**
     * 录音编码结果回调
     *
     * @param data     录音数据
     * @param length   字节长度
     * @param canceled 录音是否已被取消
     */
    void onData(byte[] data, int length, boolean canceled);

    /**
     * 错误
     */
    void onError(Exception e);

    /**
     * 结果返回，有如下情况
     * <p>
     * 1. 文件名为空，则填入生成的临时文件名
     * 2. 文件名非空，表示录音文件已重命名为该文件名
     */
    void onResult(RecordItem item);

}

package cn.alnora.record.f;

import java.io.File;

/**
 * 录制监听接口
 */
public interface RecordingListeners {

    /**
     * 录制结果监听器，用于监听录制过程中的结果
     */
    interface ResultListener {

        /**
         * 在开始操作
         */
        void onReady();

        /**
         * 当录制器保存临时数据时候，将会回调此方法
         */
        void onSaved(File file);

        /**
         * 当存在录制到声音的时候，将会调用此方法
         *
         * @param time  时间
         * @param power 是录制声音的功率
         */
        void onTick(long time, int power);

        /**
         * 当录制器完成操作的时候，将会回调此接口
         */
        void onDone();

        /**
         * 当录制器放弃了录制内容（录制太少）
         *
         * @param file 待释放的文件
         */
        void onDiscard(File file);

        /**
         * 当录制器内部发生错误的时候，如一些参数配置错误，权限问题等等
         *
         * @param msg 消息
         */
        void onError(String msg);
    }

    /**
     * 操作状态监听器，用于操作录制状态，如配置参数，绑定录制监听器，停止操作等等。
     *
     * @see #onConfigure(String, int, int, int) 配置
     * @see #onAttach(ResultListener) 挂上录制结果监听器
     * @see #onPause() 暂停录制
     * @see #onStop() 停止录制
     * @see #isPaused() 是否暂停状态
     * @see #isActive() 是否激活状态
     */
    interface StateListener {

        /**
         * Reports whether the recorder is active; the onStop documentation refers to this check as
         * the state it ends.
         */
        boolean isActive();

        /**
         * 配置输出路径以及相关录制参数
         */
        void onConfigure(String outputPath,
                         int recordSampleRate,
                         int averageQuantity,
                         int savePeriod);

        /**
         * 挂上录制器回调监听
         */
        void onAttach(ResultListener listener);

        /**
         * 当暂停的时候调用
         *
         * @see #isPaused()
         */
        void onPause();

        /**
         * 是否暂停状态
         */
        boolean isPaused();

        /**
         * 要停止的时候调用该方法
         *
         * @see #isActive()
         */
        void onStop();

        /**
         * 释放
         */
        void onRelease();
    }

}

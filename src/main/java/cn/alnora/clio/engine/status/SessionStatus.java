package cn.alnora.clio.engine.status;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 评测会话状态.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SessionStatus {
    /**
     * 准备.
     */
    int PENDING = 0;
    /**
     * 开始.
     */
    int STARTED = 1;
    /**
     * 音频结束.
     */
    int AUDIO_ENDED = 2;
    /**
     * 发送音频.
     */
    int SENDING = 3;
    /**
     * 等待结果.
     */
    int WAITING_RESULT = 4;
    /**
     * 完成.
     */
    int COMPLETED = 5;
    /**
     * 失败.
     */
    int FAILED = 6;
}

/*
 * Per-token state for one evaluation: the request, the prebuilt auth and param messages, the
 * caller's callback and a SessionStatus value.
 */
package cn.alnora.clio.engine.entity;

import cn.alnora.clio.engine.EvaluationCallback;

public class WebSocketSession {
    /**
     * 评测参数.
     */
    public EvaluationParam evaluationParam;
    /**
     * WebSocket身份验证.
     */
    public WebSocketAuth webSocketAuth;
    /**
     * WebSocket参数.
     */
    public WebSocketParam webSocketParam;
    /**
     * 评测开始回调.
     */
    public EvaluationCallback startCallback;
    /**
     * 状态.
     */
    public int status;
}

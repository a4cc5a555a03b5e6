package cn.alnora.clio.engine.websocket;

import okhttp3.WebSocketListener;

/**
 * Operations on one managed WebSocket. init must run before connect, and the send methods write
 * straight to the currently open socket without queuing.
 */
public interface WebSocketApi {

    /**
     * 关闭 ws 链接
     */
    void close();

    /**
     * 连接 ws
     */
    void connect();

    /**
     * 初始化 ws
     *
     * @param serverUrl ws 地址
     */
    void init(String serverUrl);

    /**
     * 是否已连接
     */
    boolean isConnected();


    /**
     * 重连
     */
    void reconnect();

    /**
     * 发送文本
     *
     * @param content 待发送文本
     */
    void sendText(String content);

    /**
     * 发送数据
     *
     * @param data       待发送数据
     * @param offset     数据起始偏移量
     * @param byteCount  待发送长度
     */
    void sendBytes(byte[] data, int offset, int byteCount);

    /**
     * 设置 WebSocket 回调
     *
     * @param webSocketListener 回调
     */
    void setListener(WebSocketListener webSocketListener);
}

package cn.alnora.clio.engine.entity;

/**
 * 鉴权消息实体类，连接建立后首先发送.
 */
public class WebSocketAuth {
    /**
     * 消息类型.
     */
    public int msgType;
    /**
     * SDK 信息.
     */
    public SdkInfo sdk;
    /**
     * 应用信息.
     */
    public AppInfo app;

    /**
     * SDK 信息.
     */
    public static class SdkInfo {
        /**
         * 来源.
         */
        public int source;
        /**
         * 版本号.
         */
        public int version;
        /**
         * 协议.
         */
        public String protocol;
    }

    /**
     * 应用信息.
     */
    public static class AppInfo {
        /**
         * 签名算法.
         */
        public String alg;
        /**
         * 应用ID.
         */
        public String applicationId;
        /**
         * 签名.
         */
        public String sig;
        /**
         * 时间戳.
         */
        public String timestamp;
        /**
         * 用户ID.
         */
        public String userId;
    }
}

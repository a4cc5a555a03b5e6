package cn.alnora.clio.engine.entity;

/**
 * 评测参数实体类.
 */
public class WebSocketParam {
    /**
     * 令牌ID.
     */
    public String tokenId;
    /**
     * 消息类型.
     */
    public int msgType;
    /**
     * 音频信息.
     */
    public AudioInfo audio;
    /**
     * 请求参数.
     */
    public RequestParam request;

    /**
     * 音频信息.
     */
    public static class AudioInfo {
        /**
         * 音频类型.
         */
        public String audioType;
        /**
         * 采样率.
         */
        public String sampleRate;
        /**
         * 通道数.
         */
        public int channel;
        /**
         * 采样字节数.
         */
        public int sampleBytes;
    }

    /**
     * 请求参数.
     */
    public static class RequestParam {
        /**
         * 用户ID.
         */
        public String userId;
        /**
         * 排名.
         */
        public Integer rank;
        /**
         * API名称.
         */
        public String apiName;
        /**
         * 签名.
         */
        public String sig;
        /**
         * 时间戳.
         */
        public String timestamp;
        /**
         * 评测文本.
         */
        public String transcript;
    }
}

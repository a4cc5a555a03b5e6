package cn.alnora.clio.engine.entity;

/**
 * 签名信息：签名与生成签名所用的时间戳（秒）.
 */
public class SigInfo {
    /**
     * 签名.
     */
    public String sig;
    /**
     * 时间戳.
     */
    public String timestamp;
}

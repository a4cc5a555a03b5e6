/*
 * JWT payload fields: ids, token, hash, app version, platform source and a discussion flag.
 */
package cn.alnora.commonsdk.entity;

/**
 * Jwt加密信息
 */

public class JwtAuth {
    public String openId;//当前时间戳
    public String token;
    public String openidHash;
    public int appVersion;//app版本号
    public int source;//0.Android 1ios
    public boolean openDiscussion;
}

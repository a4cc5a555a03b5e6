/*
 * App-wide settings: user blacklist status and tips, a DNS address, discussion and topic switches,
 * and two integer settings.
 */
package cn.alnora.commonsdk.entity;

public class AppConfig {

    /**
     * "user": {
     * "status": 1, //1 黑名单， 否则 0
     * "tips": ""
     * }
     */
    public User user;
    public String dns_ip;
    public boolean discuss_permission;//是否开启讨论
    public boolean topic_permission;//是否开启主题
    public int schMgtMode;
    /**
     * Boxed, so an absent value stays null rather than 0.
     */
    public Integer tencentSOEWeight;
    public static class User {
        public int status;
        public String tips;
    }
}

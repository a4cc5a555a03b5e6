/*
 * Holds the chat service settings as public mutable fields, built through the nested Builder. The
 * Builder collects values, and build resolves the base URL once: an empty one becomes the debug or
 * production constant according to the debug flag. newBuilder copies every field of an existing
 * config into a fresh Builder, so a changed copy can be built without touching the original and
 * then handed to updateConfig.
 */
package cn.alnora.aics.config;

import android.text.TextUtils;

import cn.alnora.aics.constants.UrlConstants;

import java.io.Serializable;

/**
 * AI聊天服务配置类
 * 用于存储和管理AI聊天服务的配置信息
 */
public class AICSConfig implements Serializable {
    /**
     * 基础URL
     */
    public String baseUrl;

    /**
     * 应用ID
     */
    public String appId;

    /**
     * 应用类型
     */
    public String appType;

    /**
     * 是否为调试模式
     */
    public boolean debug;

    /**
     * 用户SSO ID
     */
    public String ssoId;

    /**
     * 用户ID
     */
    public String userId;

    /**
     * 用户名
     */
    public String userName;

    /**
     * 是否启用七陌服务
     */
    public boolean qimoorEnable;

    /**
     * 创建配置构建器的新实例
     * @return 配置构建器
     */
    public AICSConfig.Builder newBuilder() {
        // Example: a config built with debug true and no base URL holds BASE_URL_DEBUG;
        // newBuilder().setDebug(false).build() keeps BASE_URL_DEBUG, since the copied base URL is
        // no longer empty.
        return new AICSConfig.Builder(this);
    }

    /**
     * 私有构造函数
     * @param builder 配置构建器
     */
    private AICSConfig(AICSConfig.Builder builder) {
        // 设置基础URL，如果未指定则根据调试模式选择默认值
        if (TextUtils.isEmpty(builder.mBaseUrl)) {
            // TextUtils.isEmpty treats null and "" the same, so both pick a default.
            baseUrl = builder.mDebug ? UrlConstants.BASE_URL_DEBUG : UrlConstants.BASE_URL;
        } else {
            baseUrl = builder.mBaseUrl;
        }
        // The remaining fields are copied as given; nulls stay null and are checked where used,
        // e.g. launch tests appId and userId with TextUtils.isEmpty.
        appId = builder.mAppId;
        appType = builder.mAppType;
        debug = builder.mDebug;
        ssoId = builder.mSSOId;
        userId = builder.mUserId;
        userName = builder.mUserName;
        qimoorEnable = builder.mQimoorEnable;
    }

    /**
     * 配置构建器类
     * 用于构建AICSConfig实例
     */
    public static class Builder {
        private String mBaseUrl;
        private String mAppId;
        private String mAppType;
        private String mSSOId;
        private String mUserId;
        private String mUserName;
        private boolean mDebug;
        private boolean mQimoorEnable;

        /**
         * With nothing set, build gives BASE_URL, null strings and both flags false.
         */
        public Builder() {
        }

        /**
         * 构建AICSConfig实例
         * @return AICSConfig实例
         */
        public AICSConfig build() {
            return new AICSConfig(this);
        }

        /**
         * 设置应用ID
         * @param appId 应用ID
         * @return 配置构建器
         */
        public AICSConfig.Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        /**
         * 设置应用类型
         * @param appType 应用类型
         * @return 配置构建器
         */
        public AICSConfig.Builder setAppType(String appType) {
            mAppType = appType;
            return this;
        }

        /**
         * 设置基础URL
         * @param baseUrl 基础URL
         * @return 配置构建器
         */
        public AICSConfig.Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        /**
         * 设置是否为调试模式
         * @param debug 是否为调试模式
         * @return 配置构建器
         */
        public AICSConfig.Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        /**
         * 设置是否启用七陌服务
         * @param qimoorEnable 是否启用七陌服务
         * @return 配置构建器
         */
        public AICSConfig.Builder setQimoorEnable(boolean qimoorEnable) {
            mQimoorEnable = qimoorEnable;
            return this;
        }

        /**
         * 设置用户SSO ID
         * @param ssoId 用户SSO ID
         * @return 配置构建器
         */
        public AICSConfig.Builder setSSOId(String ssoId) {
            mSSOId = ssoId;
            return this;
        }
        
        /**
         * 设置用户ID
         * @param userId 用户ID
         * @return 配置构建器
         */
        public AICSConfig.Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }
        
        /**
         * 设置用户名
         * @param userName 用户名
         * @return 配置构建器
         */
        public AICSConfig.Builder setUserName(String userName) {
            mUserName = userName;
            return this;
        }

        /**
         * 从现有配置创建构建器
         * @param config 现有配置
         */
        public Builder(AICSConfig config) {
            // Copies the already resolved baseUrl, not whatever the original builder was given.
            mBaseUrl = config.baseUrl;
            mAppId = config.appId;
            mAppType = config.appType;
            mSSOId = config.ssoId;
            mUserId = config.userId;
            mUserName = config.userName;
            mDebug = config.debug;
            mQimoorEnable = config.qimoorEnable;
        }
    }
}

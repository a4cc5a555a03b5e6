/*
 * Holds the settings the evaluation engine reads: the server address override, the signing
 * credentials and the test-mode flag that also switches logging. Instances come only from Builder,
 * whose setters chain and can run in any order.
 */
package cn.alnora.clio.engine.config;

/**
 * 评测配置.
 */
public class EvaluationConfig {

  /**
   * 服务器地址.
   */
  public String serverUrl;
  /**
   * 密钥.
   */
  public String secretKey;
  /**
   * 应用ID.
   */
  public String applicationId;
  /**
   * 测试模式.
   */
  public boolean testMode;

  /**
   * Copies each builder field as it is at build time, so later builder changes do not reach this
   * config.
   */
  private EvaluationConfig(Builder builder) {
    this.applicationId = builder.applicationId;
    this.secretKey = builder.secretKey;
    this.serverUrl = builder.serverUrl;

    this.testMode = builder.testMode;
  }

  /**
   * 构建.
   */
  public static class Builder {

    private String applicationId;
    private String secretKey;
    private String serverUrl;
    private boolean testMode;

    public Builder setTestMode(boolean testMode) {
      this.testMode = testMode;

      return this;
    }

    public Builder setSecretKey(String secretKey) {
      this.secretKey = secretKey;

      return this;
    }

    public Builder setServerUrl(String serverUrl) {
      this.serverUrl = serverUrl;

      return this;
    }

    public Builder setApplicationId(String applicationId) {
      this.applicationId = applicationId;

      return this;
    }

    /**
     * Unset strings stay null and testMode stays false, so getServerUrl then falls back to the
     * production endpoint.
     */
    public EvaluationConfig build() {
      return new EvaluationConfig(this);
    }
  }
}

package cn.alnora.clio.engine;

/**
 * 评测错误.
 */
public class EvaluationError {

  /**
   * 错误码.
   */
  public int code;
  /**
   * 子错误码.
   */
  public int subCode;
  /**
   * 令牌ID.
   */
  public String tokenId;
  /**
   * 错误信息.
   */
  public String message;

  /**
   * 创建评测错误.
   *
   * @param code    错误码
   * @param message 错误信息
   * @return 评测错误
   */
  public static EvaluationError of(int code, String message) {
    // subCode stays 0 and tokenId stays null; the engine fills tokenId when it hands the error to
    // a session.
    EvaluationError error = new EvaluationError();
    error.code = code;
    error.message = message;

    return error;
  }

  /**
   * 创建评测错误.
   *
   * @param code    错误码
   * @param message 错误信息
   * @param subCode 子错误码
   * @return 评测错误
   */
  public static EvaluationError of(int code, String message, int subCode) {
    EvaluationError error = new EvaluationError();
    error.code = code;
    error.message = message;
    error.subCode = subCode;

    return error;
  }

  /**
   * 创建评测错误.
   *
   * @param code    错误码
   * @param subCode 子错误码
   * @param message 错误信息
   * @param tokenId 令牌ID
   * @return 评测错误
   */
  public static EvaluationError of(int code, int subCode, String message, String tokenId) {
    // This is the only factory that sets every field, tokenId included, when the error is created.
    EvaluationError error = new EvaluationError();
    error.code = code;
    error.subCode = subCode;
    error.message = message;
    error.tokenId = tokenId;

    return error;
  }
}

package cn.alnora.clio.engine;

/**
 * 评测通用回调接口.
 */
public interface ActionCallback {

  /**
   * 成功.
   */
  void success(String result);

  /**
   * 失败.
   */
  void error(EvaluationError error);
}

package cn.alnora.clio.engine;

/**
 * 评测回调接口.
 */
public abstract class EvaluationCallback implements ActionCallback {

  /**
   * 音量变化回调.
   *
   * @param volume 音量值
   */
  public void onVolumeChanged(int volume) {

  }

  /**
   * 成功回调.
   *
   * @param result 结果JSON字符串
   */
  public abstract void onEvaluationData(String result);
}

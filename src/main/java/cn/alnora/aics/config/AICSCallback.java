package cn.alnora.aics.config;

/**
 * AICS服务回调接口
 * 用于处理服务调用的成功和错误回调
 * 
 * @param <T> 返回数据类型
 */
public interface AICSCallback<T> {
    
    /**
     * 操作成功回调
     * 
     * @param t 返回的数据
     */
    void onSuccess(T t);
    
    /**
     * 操作失败回调
     * 
     * @param code 错误码
     * @param message 错误信息
     */
    void onError(int code, String message);
}

/*
 * Plain data holder with public fields and no logic; a request is matched back through id and
 * reqId, and either response or errorMsg is meaningful depending on the outcome.
 */
package cn.alnora.course.study.requesttask.event;

/**
 * description : 后台请求的结果事件，RequestTask 发出，UCHttpTaskPlugin 接收
 */
public class HttpRequestEvent {
    /**
     * 数据库中请求记录的 id
     */
    public long id;
    /**
     * H5 传入的请求 id
     */
    public String reqId;
    public int code;
    /**
     * 成功时的响应内容
     */
    public String response;
    /**
     * 失败时的错误信息
     */
    public String errorMsg;
}

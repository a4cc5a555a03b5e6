/*
 * Operations a log service binder exposes: connect, close, and write one entry.
 */
package cn.alnora.commonsdk.log;

public interface ILogBinder {
    //关闭服务
    void close();

    //开启服务
    void connect();

    //写入日志
    void log(int level, String code, String msg, String category);
}

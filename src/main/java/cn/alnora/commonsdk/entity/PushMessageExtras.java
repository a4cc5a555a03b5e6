/*
 * Extra data carried by a push message: a dialog flag, task time and target URL.
 */
package cn.alnora.commonsdk.entity;

public class PushMessageExtras {
    //判断是否展示弹框
    public boolean open;
    //老师发布任务时的时间
    public String taskTime;
    //跳转页面的url路径
    public String url;
}

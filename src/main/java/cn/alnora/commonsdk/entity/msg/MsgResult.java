/*
 * One page of messages as a list of MsgBean.
 */
package cn.alnora.commonsdk.entity.msg;

import java.util.List;

/**
 * 一页消息。
 */
public class MsgResult {
    public List<MsgBean> list;
}

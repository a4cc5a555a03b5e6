/*
 * Event carrying one MsgRedDotBean; the no-argument form uses a fresh bean whose four flags are
 * all false.
 */
package cn.alnora.commonsdk.entity.msg;

/**
 * 首页消息红点的更新；不带参数时表示已全部读过。
 */
public class HomeRedDotEvent {
    public MsgRedDotBean redDotBean;

    public HomeRedDotEvent() {
        this(new MsgRedDotBean());
    }

    public HomeRedDotEvent(MsgRedDotBean redDotBean) {
        this.redDotBean = redDotBean;
    }
}

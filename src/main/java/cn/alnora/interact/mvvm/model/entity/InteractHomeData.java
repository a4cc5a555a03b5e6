/*
 * Public fields with no logic; callers read and write them directly.
 */
package cn.alnora.interact.mvvm.model.entity;

/**
 * 互动首页：云信账号和可互动次数。
 */
public class InteractHomeData {
    public String yunXinAccId;
    public String yunXinAccToken;
    public int num;
}

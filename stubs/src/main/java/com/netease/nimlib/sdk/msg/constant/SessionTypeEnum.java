/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk.msg.constant;

/** The kind of conversation. */
public enum SessionTypeEnum {
    /**
     * NIM also defines Team.
     */
    P2P
}

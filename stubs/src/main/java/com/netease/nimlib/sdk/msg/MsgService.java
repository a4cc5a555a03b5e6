/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/** Sends messages. */
public interface MsgService {
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);
}

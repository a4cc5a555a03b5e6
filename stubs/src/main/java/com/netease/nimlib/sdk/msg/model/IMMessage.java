/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk.msg.model;

/** A chat message (used by the app only as a type). */
public interface IMMessage {
}

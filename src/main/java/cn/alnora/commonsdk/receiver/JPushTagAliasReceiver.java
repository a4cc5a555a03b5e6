/*
 * Forwards each JPush alias, tag-check, mobile-number and tag operation result to the matching
 * handler on the PushManager singleton, then lets the JPushMessageReceiver base class run its own
 * handling. All four overrides keep this order: handler first, super call second.
 */
package cn.alnora.commonsdk.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.alnora.commonsdk.utils.push.PushManager;

/**
 * 有关tag / alias / 手机号码 的接收回调方法
 */
public class JPushTagAliasReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // PushManager is looked up on every callback rather than kept in a field.
        PushManager pushManager = PushManager.getInstance();
        pushManager.handleAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushManager pushManager = PushManager.getInstance();
        pushManager.handleCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushManager pushManager = PushManager.getInstance();
        pushManager.handleMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushManager pushManager = PushManager.getInstance();
        pushManager.handleTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);

    }
}

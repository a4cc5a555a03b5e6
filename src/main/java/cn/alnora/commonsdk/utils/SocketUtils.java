/*
 * Builds the socket's query string from the session credentials, the JPush registration id, the
 * device id and the product and app constants of HeaderInterceptor.
 */
package cn.alnora.commonsdk.utils;

import android.net.Uri;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.HeaderInterceptor;

import cn.jpush.android.api.JPushInterface;

/**
 * The query the activity socket connects with: the same credentials the HTTP requests carry in
 * their headers.
 */
public final class SocketUtils {
    private SocketUtils() {
    }

    /**
     * Empty when no user is logged in, so no socket is opened.
     */
    public static String getSocketQuery() {
        if (!UserSession.isLoggedIn()) {
            return "";
        }
        // The builder has no scheme or host; only its encoding is used. getEncodedQuery gives
        // "uni-ticket=…&uni-openid-hash=…" with each value percent-encoded, in this order.
        return new Uri.Builder()
                .appendQueryParameter("uni-ticket", UserSession.getServiceTicket())
                .appendQueryParameter("uni-openid-hash", UserSession.getOpenidHash())
                .appendQueryParameter("user-token", UserSession.getUserToken())
                .appendQueryParameter("uni-device-token", JPushInterface.getRegistrationID(AppContextHolder.getContext()))
                .appendQueryParameter("uni-device-id", DeviceUtils.getDeviceId(AppContextHolder.getContext()))
                .appendQueryParameter("uni-os", "android")
                .appendQueryParameter("uni-app-prod", HeaderInterceptor.PRODUCT_NAME)
                .appendQueryParameter("app-id", HeaderInterceptor.APP_ID)
                .build().getEncodedQuery();
    }
}

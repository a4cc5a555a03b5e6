/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client, signed in on this device alone: a login with an account and a token reports
 * LOGINED to the online-status observers (PWD_ERROR without them), a logout reports UNLOGIN, a
 * notification sent while logged in is reported sent (failed while logged out), and none arrives
 * from another account.
 */
public class NIMClient {
    private static final List<Observer<StatusCode>> STATUS_OBSERVERS = new CopyOnWriteArrayList<>();
    private static volatile String account;

    public static void init(Context context, LoginInfo info, SDKOptions options) {
    }

    public static <T> T getService(Class<T> service) {
        if (service == AuthService.class) {
            return service.cast(new LocalAuthService());
        }
        if (service == AuthServiceObserver.class) {
            return service.cast(new LocalAuthServiceObserver());
        }
        if (service == MsgService.class) {
            return service.cast(new LocalMsgService());
        }
        if (service == MsgServiceObserve.class) {
            return service.cast(new LocalMsgServiceObserve());
        }
        throw new IllegalArgumentException("no such NIM service: " + service);
    }

    private static void reportStatus(StatusCode code) {
        for (Observer<StatusCode> observer : STATUS_OBSERVERS) {
            observer.onEvent(code);
        }
    }

    private static final class LocalAuthService implements AuthService {
        @Override
        public void login(LoginInfo info) {
            // Any non-empty account and token log in at once, whereas NIM checks them with its
            // server and reports the outcome later.
            boolean valid = info.getAccount() != null && !info.getAccount().isEmpty()
                    && info.getToken() != null && !info.getToken().isEmpty();
            account = valid ? info.getAccount() : null;
            reportStatus(valid ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
        }

        @Override
        public void logout() {
            account = null;
            reportStatus(StatusCode.UNLOGIN);
        }
    }

    private static final class LocalAuthServiceObserver implements AuthServiceObserver {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            if (register) {
                if (!STATUS_OBSERVERS.contains(observer)) {
                    STATUS_OBSERVERS.add(observer);
                }
            } else {
                STATUS_OBSERVERS.remove(observer);
            }
        }
    }

    private static final class LocalMsgService implements MsgService {
        @Override
        public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
            return new InvocationFuture<Void>() {
                @Override
                public void setCallback(RequestCallback<Void> callback) {
                    // Succeeds at once whenever an account is logged in, and nothing is delivered;
                    // the real SDK sends to the session and calls back later.
                    if (callback != null && account != null) {
                        callback.onSuccess(null);
                    } else if (callback != null) {
                        callback.onException(new IllegalStateException("not logged in"));
                    }
                }
            };
        }
    }

    private static final class LocalMsgServiceObserve implements MsgServiceObserve {
        /**
         * Empty, so no notification ever arrives, whereas NIM delivers those sent by other
         * accounts.
         */
        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        }
    }
}

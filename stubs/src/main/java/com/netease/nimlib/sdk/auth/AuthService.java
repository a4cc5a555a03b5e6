/* Stand-in for the NetEase NIM IM SDK (served by no registry here): only what the app calls. */
package com.netease.nimlib.sdk.auth;

/** Login and logout; the outcome reaches the observers of AuthServiceObserver.observeOnlineStatus. */
public interface AuthService {
    /**
     * Returns nothing, unlike NIM's login, which returns a future.
     */
    void login(LoginInfo info);

    void logout();
}

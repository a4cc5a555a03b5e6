/*
 * Clears the login in one call: logout and clearTickets on UserSession, then its static credential
 * fields are set to null, then AppConfigManager drops the remote config.
 */
package cn.alnora.commonsdk.utils;

import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.UserSession;

/**
 * Ends the signed-in session before the app goes back to log-in.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Drops the user, the tickets and token (saved and in memory) and the user's remote config.
     */
    public static void clearLoginInfo() {
        UserSession.logout();
        UserSession.clearTickets();
        // The static fields are nulled here directly, so later reads find no old credentials
        // whatever the two calls above leave in memory.
        UserSession.serviceTicket = null;
        UserSession.grantingTicket = null;
        UserSession.openidHash = null;
        UserSession.userToken = null;
        AppConfigManager.getInstance().clearConfig();
    }
}

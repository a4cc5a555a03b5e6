/*
 * Reads the active network from ConnectivityManager through the app context on every call, so
 * nothing is cached. When the service or an active network is missing, every check gives false.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.alnora.basicres.config.AppContextHolder;

/**
 * The device's connection, as the system reports it.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Same result as isConnected.
     */
    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /**
     * Available means a connection is possible, not that it is made, so this can be true while
     * isConnected is still false.
     */
    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // True only for Wi-Fi; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

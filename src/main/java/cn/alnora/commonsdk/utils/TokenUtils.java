package cn.alnora.commonsdk.utils;

import cn.alnora.commonsdk.manager.UserSession;

import java.nio.charset.StandardCharsets;

/**
 * A short-lived token that names the user: the user's id and a 30-second one-time code keyed on
 * the user token that the server gave this user at login ("id:code").
 */
public final class TokenUtils {
    private TokenUtils() {
    }

    public static String generateToken(String userId) {
        String id = userId == null ? "" : userId;
        String window = Long.toHexString(System.currentTimeMillis() / 30000L);
        String secret = CryptoUtils.bytesToHex((UserSession.getUserToken() + ":" + id).getBytes(StandardCharsets.UTF_8));
        return id + ":" + CryptoUtils.generateOtpSha256(secret, window, "6");
    }
}

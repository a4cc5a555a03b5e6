/*
 * Holds the signed-in user's tickets, token and profile in static fields, backed by
 * SharedPreferences through PreferenceUtils. Ticket getters return the in-memory value when it is
 * non-empty and read storage otherwise. getUserInfo parses the stored profile JSON on demand with
 * a shared Gson instance. saveTickets and saveUserInfo write both memory and storage. logout
 * clears memory, removes the stored keys and clears the analytics user. isLoggedIn needs a
 * non-empty service ticket and a profile with a non-empty id.
 */
package cn.alnora.commonsdk.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.utils.PreferenceUtils;

public class UserSession {

    /**
     * Public static fields shared by the whole process with no locking; any code may write them
     * directly.
     */
    public static String grantingTicket;
    public static String serviceTicket;
    public static String openidHash;
    public static String userToken;
    public static UserInfo userInfo;

    public static com.google.gson.Gson jsonParser = new com.google.gson.Gson();

    // 保存tgt、st
    public static void saveTickets(TicketInfo ticketInfo) {
        if (ticketInfo != null) {
            UserSession.serviceTicket = ticketInfo.serviceTicket;
            UserSession.grantingTicket = ticketInfo.grantingTicket;
            UserSession.openidHash = ticketInfo.openidHash;
            SharedPreferences.Editor editor = PreferenceUtils.getPrefs().edit();
            editor.putString("grantingTicket", ticketInfo.grantingTicket);
            editor.putString("serviceTicket", ticketInfo.serviceTicket);
            editor.putString("openidHash", ticketInfo.openidHash);
            editor.putLong("tgtExpiredTime", ticketInfo.tgtExpiredTime);
            // commit writes to disk before returning, so the tickets are stored once this method
            // ends.
            editor.commit();
        }
    }


    public static String getGrantingTicket() {
        // An empty in-memory value counts as unset and falls back to the stored one.
        if (TextUtils.isEmpty(grantingTicket)){
            return PreferenceUtils.getStringOrEmpty("grantingTicket");
        }else{
            return grantingTicket;
        }
    }

    public static String getUserToken() {
        UserInfo userInfo = getUserInfo();
        String token = userToken == null ? "" : userToken;
        // A non-null token in the profile wins over the static userToken; with neither set, the
        // result is an empty string.
        if (userInfo != null && userInfo.userToken != null) {
            token = userInfo.userToken;
        }
        return token;
    }

    public static String getOpenidHash() {
        if (TextUtils.isEmpty(openidHash)) {
            return PreferenceUtils.getStringOrEmpty("openidHash");
        } else {
            return openidHash;
        }
    }

    public static String getServiceTicket() {
        if (TextUtils.isEmpty(serviceTicket)){
            return PreferenceUtils.getStringOrEmpty("serviceTicket");
        }else{
            return serviceTicket;
        }
    }

    public static UserInfo getUserInfo(){
        if (userInfo == null) {
            /* 内存不存在则读取缓存文件 */
            String json = PreferenceUtils.getStringOrEmpty("userinfo");
            // If parsing gives null, userInfo stays null and the next call reads storage again.
            userInfo = jsonParser.fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    public static boolean isLoggedIn() {
        // The ticket is checked first, so the profile is not loaded for a user with no ticket.
        if(TextUtils.isEmpty(getServiceTicket())){
            return false;
        }
        UserInfo userInfo = getUserInfo();
        return userInfo != null && !TextUtils.isEmpty(userInfo.id);
    }

    public static boolean isTeacher() {
        final UserInfo userInfo = getUserInfo();
        // Any roleType other than 0 counts as a teacher.
        return userInfo != null && userInfo.roleType != 0;
    }

    /*
    * 清除票据
    * */
    public static void clearTickets() {
        // Writes empty values and a zero expiry instead of removing the keys, and leaves the
        // static fields as they are. Getters keep returning the values held in memory until logout
        // or a process restart.
        SharedPreferences.Editor editor = PreferenceUtils.getPrefs().edit();
        editor.putString("grantingTicket", "");
        editor.putString("serviceTicket", "");
        editor.putString("openidHash", "");
        editor.putLong("tgtExpiredTime", 0L);
        editor.commit();
    }

    public static void logout() {
        userInfo = null;
        grantingTicket = null;
        serviceTicket = null;
        openidHash = null;
        userToken = null;
        PreferenceUtils.remove("userinfo");
        PreferenceUtils.remove("openidHash");
        PreferenceUtils.remove("grantingTicket");
        PreferenceUtils.remove("serviceTicket");
        PreferenceUtils.remove("tgtExpiredTime");
        // Also removes the stored is_have_teacher flag along with the session keys.
        PreferenceUtils.remove("is_have_teacher");
        AnalyticsTracker.getInstance().setUserInfo(null);

    }

    public static void setPhone(String phone) {
        // Loads the profile from storage when it is not in memory, then saves the change through
        // saveUserInfo.
        if (userInfo == null) {
            userInfo = getUserInfo();
        }
        userInfo.phone = phone;
        saveUserInfo(userInfo);
    }
    public static void setEmail(String email) {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }
        userInfo.email = email;
        saveUserInfo(userInfo);
    }

    public static boolean isTicketExpired() {
        // Expired when the stored expiry is at or before now; clearTickets writes 0, which always
        // counts as expired.
        return PreferenceUtils.getLong("tgtExpiredTime") <= System.currentTimeMillis();
    }

    public static void saveUserInfo(UserInfo user) {
        if(user != null) {
            // A profile with a null or empty token keeps the token of the profile already in
            // memory, so a profile refresh that omits the token does not drop it.
            if (user.userToken == null || TextUtils.isEmpty(user.userToken)) {
                if (userInfo != null) {
                    user.userToken = userInfo.userToken;
                }
            }
            userInfo = user;
            PreferenceUtils.putString("userinfo", jsonParser.toJson(user));
            // The analytics user is updated on every save, and logout sets it back to null.
            AnalyticsTracker.getInstance().setUserInfo(user);
        }
    }
}

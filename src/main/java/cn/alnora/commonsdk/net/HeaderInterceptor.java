/*
 * OkHttp interceptor that fails fast when the device is offline and otherwise adds device, app,
 * session and role headers to each request. Paths starting with /sso pass the connectivity check
 * and are then sent unchanged. For other paths except check-in, a logged-in user who is not a
 * teacher is checked with CheckInManager before the request proceeds, and checkIn runs if today's
 * check-in is missing.
 */
package cn.alnora.commonsdk.net;

import cn.jpush.android.api.JPushInterface;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.commonsdk.ApiEndpoints;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.manager.CheckInManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求拦截器
 * <p>
 * 在请求的header中添加一些公共的参数
 */
public class HeaderInterceptor implements Interceptor {
    public static final String PRODUCT_NAME = "utalk2";

    public static final String APP_ID = "6";

    public static String escapeUnicode(String input) {
        StringBuffer b = new StringBuffer();
        int len = input.length();
        for (int i = 0; i < len; ++i) {
            char c = input.charAt(i);
            if (c > 31 && c < 127)
                b.append(c);
            else
                b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if(!NetworkUtils.isConnected()){
            // Code 10030 equals BaseObserver.STATUS_NETWORK_UNAVAILABLE, so handleResponseError
            // toasts this message when it arrives as a ChecksumException.
            throw new ChecksumException(AppContextHolder.getContext().getString(R.string.global_network_not_available)
                    ,10030);
        }
        String pathSegment = chain.request().url().encodedPath();
        if (pathSegment.startsWith("/sso")) {
            return chain.proceed(chain.request());
        }
        String device = DeviceUtils.getModel();
        device = escapeUnicode(device);
        String ticket = UserSession.getServiceTicket();
        String deviceToken = JPushInterface.getRegistrationID(AppContextHolder.getContext());
        String deviceId = DeviceUtils.getDeviceId(AppContextHolder.getContext());
        // Teacher sessions send the second entry of ApiEndpoints.SUBJECT_IDS as role-id and all
        // others send the first. The builder below uses header(), which replaces any value already
        // set under the same name.
        String roleId = UserSession.isTeacher() ? ApiEndpoints.SUBJECT_IDS[1] : ApiEndpoints.SUBJECT_IDS[0];
        // 获取request
        Request request = chain.request()
                .newBuilder()
                .removeHeader("Host")
                .header("User-Agent", "utalk2 android" + DeviceUtils.getOsVersion() + " " + DeviceUtils.getVersionCode(AppContextHolder.getContext()) + " " + device)
                .header("uni-ticket", ticket)
                .header("uni-openid-hash", UserSession.getOpenidHash())
                .header("openid_cookie",UserSession.getOpenidHash())
                .header("uni-device-token", deviceToken)
                .header("uni-device-id", deviceId)
                .header("uni-udid", "")
                .header("uni-os", "android")
                .header("uni-os-ver", "android" + DeviceUtils.getOsVersion())
                .header("uni-model", device)
                .header("uni-app-ver", "1.0")
                .header("uni-app-prod", PRODUCT_NAME)
                .header("app-id", APP_ID)
                .header("role-id", roleId)
                .header("user-token", UserSession.getUserToken())
                .build();

        if (!pathSegment.contains("/info/checkin")) {
            //要排除掉 签到 接口
            //然后检查当前是否学生角色 and 是否签到
            if (UserSession.isLoggedIn() && !UserSession.isTeacher()) {
                // Runs synchronously on the request's thread with the current user's id before the
                // request proceeds.
                boolean result = CheckInManager.getInstance().isCheckedInToday(UserSession.getUserInfo().id);
                if (!result) {
                    CheckInManager.getInstance().checkIn(UserSession.getUserInfo().id);
                }
            }
        }


        return chain.proceed(request);
    }
}

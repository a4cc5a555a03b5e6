// Part of the stand-in backend server: the single sign-on service (sso.vendor.example, sso.learnapp.example).
package cn.alnora.stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Login by username, phone or e-mail and password, and the server time. */
final class SsoService {
    private SsoService() {
    }

    static void register(Routes routes, Store store) {
        routes.service("sso", "sso.vendor.example", "sso.learnapp.example")
                .post("/sso/4.0/sso/login", req -> login(store, req))
                .post("/sso/3.0/sso/server_time", req -> {
                    Map<String, Object> rs = new LinkedHashMap<>();
                    rs.put("server_time", store.now());
                    rs.put("result", "");
                    return rs;
                });
    }

    /**
     * Body {username, password, service, captchaCode/encodeCaptha or challenge/seccode/validate}.
     * After failed log-ins the captcha or slider fields must pass (LoginEndpoints.checkLogin).
     * Answers the app's TicketInfo.
     */
    private static Object login(Store store, Request req) {
        String login = req.param("username");
        String password = req.param("password");
        if (login == null || login.isBlank() || password == null || password.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入账号和密码");
        }
        req.need("service");
        Store.User u = LoginEndpoints.userOfLogin(store, login.trim());
        String accountKey = u == null ? "name:" + login.trim() : u.id;
        LoginEndpoints.checkLogin(store, req, accountKey);
        if (u == null || !password.equals(u.password)) {
            LoginEndpoints.loginFailed(store, accountKey);
            throw new ApiError(ApiError.LOGIN_FAILED, "账号或密码错误");
        }
        LoginEndpoints.loginSucceeded(store, accountKey);
        return ticketInfo(u, store.openSession(u));
    }

    /** The app's TicketInfo for a new session of the user. */
    static Map<String, Object> ticketInfo(Store.User u, Store.Session s) {
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("serviceTicket", s.serviceTicket);
        rs.put("grantingTicket", s.grantingTicket);
        rs.put("perms", "");
        rs.put("isCompleted", u.name == null || u.name.isEmpty() ? "0" : "1");
        rs.put("openid", u.ssoId);
        rs.put("openidHash", Store.sha256(u.ssoId).substring(0, 32));
        rs.put("fullname", u.name);
        rs.put("nickname", u.nickname);
        rs.put("mobile", u.phone);
        rs.put("email", u.email);
        rs.put("username", u.username);
        rs.put("role", u.roleType == 0 ? "student" : "teacher");
        rs.put("isSsoLogin", "1");
        rs.put("tgtExpiredTime", s.expires);
        rs.put("links", List.of());
        return rs;
    }
}

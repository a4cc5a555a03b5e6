/*
 * Endpoint constants for LoginApi. The SSO login and register entries are full URLs on SSO_HOST,
 * while the /apiv2 entries are root-relative paths that Retrofit resolves against the client's
 * base URL.
 */
package cn.alnora.login.c;

public final class ApiUrls {

    /**
     * AgreementDialog also builds its register-agreement page address from this host.
     */
    public static final String SSO_HOST = "https://sso.vendor.example";
    public static final String SSO_LOGIN_URL = SSO_HOST + "/sso/4.0/sso/login";
    public static final String LOGIN_PATH = "/apiv2/app/account/login";

    public static final String SSO_REGISTER_URL = SSO_HOST + "/sso/3.0/sso/register";
    public static final String GRADES_PATH = "/apiv2/app/api/basic/grades";
    public static final String BIND_SSO_PATH = "/apiv2/app/common/bindSsoToUser";
    public static final String ALL_SCHOOL_PATH = "/apiv2/app/common/getAllSchool";
}

/*
 * Key names for login values: saved user name, chosen role, school name and id, use mode and
 * status.
 */
package cn.alnora.login.c;

public final class LoginPrefKeys {

    public static final String SAVE_USER_NAME = "save_user_name";
    public static final String CHOOSE_ROLE = "choose_role";
    public static final String SCHOOL_NAME = "school_name";
    public static final String USE_MODE = "useMode";
    public static final String SCHOOL_ID = "school_id";
    public static final String STATUS = "status";
}

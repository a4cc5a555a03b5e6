/*
 * Holds the app's custom permission names for receiving messages and push messages.
 */
package cn.alnora.utalk;

/**
 * 权限声明
 */
public final class Permissions {
    public static final class MessagePermissions {
        public static final String RECEIVE_MSG = "cn.alnora.utalk.permission.RECEIVE_MSG";
        public static final String JPUSH_MESSAGE = "cn.alnora.utalk.permission.JPUSH_MESSAGE";
    }
}

/*
 * Wrapper that places a UserInfo under the JSON key user_info.
 */
package cn.alnora.commonsdk.entity;

public class UserInfoDetail {

    public UserInfo user_info;

}

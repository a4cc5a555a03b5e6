/*
 * User profile and account state: identity, contact, school and grade, role, real-name auth,
 * school mode, binding status and a study card end time.
 */
package cn.alnora.commonsdk.entity;

public class UserInfo {

    public String id;
    public String name;
    public String code;
    public String ticket;
    public String userToken;
    public String nickname;
    public String phone;
    public String email;
    public String img;
    public String username;
    public String schName;
    public int useMode;
    public int status;
    public int sex;
    public String gradeId;
    public String gradeName;
    public String schId;
    public String ssoId;
    public String appUserId;
    public long studyCardEndTime;
    public int roleType;//0 学生，1 老师 ，2 助教
    public int authStatus;//0:真实姓名没认证,1:真实姓名已认证
    public int schMgtMode;//0:非权益学校，1：权益学校
    public int bindingStatus;//0：用户未绑定免密，1：用户绑定免密
}

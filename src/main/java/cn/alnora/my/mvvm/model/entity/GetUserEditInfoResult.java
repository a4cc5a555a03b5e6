/*
 * Holds the profile fields used for editing, with sex and utalkUseMode kept as ints.
 */
package cn.alnora.my.mvvm.model.entity;

public class GetUserEditInfoResult {

    public String name;
    public String schoolName;
    public String workCode;
    public String phone;
    public String email;
    public String id;
    public String nickName;
    public String imageUrl;
    public int utalkUseMode;
    public int sex;
}

/*
 * Holds a display name, an image URL and an int id for a user.
 */
package cn.alnora.my.mvvm.model.entity;

public class GetUserSimpleInfoResult {

    public String name;
    public String imageUrl;
    public int id;
}

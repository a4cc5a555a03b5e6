/*
 * Pairs a new field value with a URL string.
 */
package cn.alnora.my.mvvm.model.entity;

public class ModifyUserInfo {
    public String newValue;
    public String url;
}

/*
 * Holds a single openId string, with no other fields or behavior.
 */
package cn.alnora.my.mvvm.model.entity;

public class UCInfo {

    public String openId;
}

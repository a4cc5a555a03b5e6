/*
 * Holds one string: the code used to join a class.
 */
package cn.alnora.commonsdk.entity.jgy;

/**
 * 班级的加入码。
 */
public class ClassCodeBean {
    public String joinClassCode;
}

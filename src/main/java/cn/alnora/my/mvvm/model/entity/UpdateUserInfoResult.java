/*
 * Declares an empty result type with no fields or methods.
 */
package cn.alnora.my.mvvm.model.entity;

public class UpdateUserInfoResult {

}

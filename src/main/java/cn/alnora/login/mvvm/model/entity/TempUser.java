/*
 * Empty class with no fields or methods.
 */
package cn.alnora.login.mvvm.model.entity;

public class TempUser {
}

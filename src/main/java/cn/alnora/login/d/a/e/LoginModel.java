/*
 * Empty class with no members.
 */
package cn.alnora.login.d.a.e;

public class LoginModel {
}

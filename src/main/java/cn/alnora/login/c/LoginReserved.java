/*
 * Empty class with no fields or methods.
 */
package cn.alnora.login.c;

public class LoginReserved {
}

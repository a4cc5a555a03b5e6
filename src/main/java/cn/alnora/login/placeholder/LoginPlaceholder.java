/*
 * Empty class with no fields or methods.
 */
package cn.alnora.login.placeholder;

public class LoginPlaceholder {
}

/*
 * Empty interface that declares no methods.
 */
package cn.alnora.login.d.a.d.a;

public interface LoginApiMarker {
}

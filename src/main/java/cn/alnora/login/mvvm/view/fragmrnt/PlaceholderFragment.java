/*
 * Declares an empty class with no fields or methods.
 */
package cn.alnora.login.mvvm.view.fragmrnt;

public class PlaceholderFragment {
}

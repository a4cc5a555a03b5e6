/*
 * Declares an empty public class with no members.
 */
package cn.alnora.basicres.mvvm.placeholder;

public class Placeholder {}

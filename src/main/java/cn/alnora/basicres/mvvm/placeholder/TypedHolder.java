/*
 * Declares an empty abstract class with one type parameter and no members.
 */
package cn.alnora.basicres.mvvm.placeholder;

public abstract class TypedHolder<T> {}

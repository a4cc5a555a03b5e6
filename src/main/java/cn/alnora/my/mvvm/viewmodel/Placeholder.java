package cn.alnora.my.mvvm.viewmodel;

/**
 * Declares no fields or methods, so instances hold no state.
 */
public class Placeholder {
}

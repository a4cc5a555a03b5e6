/*
 * Abstract TextWatcher with empty before and during callbacks, so subclasses implement only
 * afterTextChanged.
 */
package cn.alnora.commonsdk.weight;

import android.text.TextWatcher;

/**
 * 只需实现 afterTextChanged 的 TextWatcher
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.c;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

/** Builds an options picker; each setter returns this. */
public class a_2 {
    protected final com.bigkoo.pickerview.d.a_2 options = new com.bigkoo.pickerview.d.a_2(1);
    protected final OnOptionsSelectListener listener;

    public a_2(Context context, OnOptionsSelectListener listener) {
        options.Q = context;
        this.listener = listener;
    }

    /** The wheel text size in sp. */
    public a_2 i(int sizeSp) {
        options.X = sizeSp;
        return this;
    }

    /** The line spacing multiplier (kept; the wheels here have a fixed row height). */
    public a_2 a(float multiplier) {
        options.g0 = multiplier;
        return this;
    }

    /** The colour of the title and the cancel button. */
    public a_2 c(int color) {
        options.b0 = color;
        return this;
    }

    /** The colour of the OK button. */
    public a_2 j(int color) {
        options.c0 = color;
        return this;
    }

    /** Builds the picker; set its items, then l() shows it. */
    public <T> com.bigkoo.pickerview.g.b_2<T> a() {
        return new com.bigkoo.pickerview.g.b_2<>(options, listener);
    }
}

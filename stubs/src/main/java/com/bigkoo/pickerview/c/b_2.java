/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.c;

import android.content.Context;

import com.bigkoo.pickerview.e.g_2;

import java.util.Calendar;

/** Builds a time picker; each setter returns this. */
public class b_2 {
    protected final com.bigkoo.pickerview.d.a_2 options = new com.bigkoo.pickerview.d.a_2(2);

    public b_2(Context context, g_2 listener) {
        options.Q = context;
        options.b = listener;
    }

    /** The initial date. */
    public b_2 a(Calendar date) {
        options.u = date;
        return this;
    }

    /** The first and last date that can be picked. */
    public b_2 a(Calendar start, Calendar end) {
        options.v = start;
        options.w = end;
        return this;
    }

    /** Which of year, month, day, hour, minute, second get a wheel. */
    public b_2 a(boolean[] type) {
        options.t = type;
        return this;
    }

    /** The line spacing multiplier (kept; the wheels here have a fixed row height). */
    public b_2 a(float multiplier) {
        options.g0 = multiplier;
        return this;
    }

    /** The wheel text size in sp. */
    public b_2 i(int sizeSp) {
        options.X = sizeSp;
        return this;
    }

    /** The colour of the title and the cancel button. */
    public b_2 c(int color) {
        options.b0 = color;
        return this;
    }

    /** The title. */
    public b_2 c(String title) {
        options.R_2 = title;
        return this;
    }

    /** The colour of the OK button. */
    public b_2 j(int color) {
        options.c0 = color;
        return this;
    }

    /** The colour of the top bar. */
    public b_2 m(int color) {
        options.a0 = color;
        return this;
    }

    /** Builds the picker; l() shows it. */
    public com.bigkoo.pickerview.g.a_2 a() {
        return new com.bigkoo.pickerview.g.a_2(options);
    }
}

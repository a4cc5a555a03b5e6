/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.e.f_2;
import com.bigkoo.pickerview.e.g_2;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/**
 * The settings of one picker, as public fields (the app subclasses this and writes them). The
 * pickers here read the fields marked "used"; the others are kept for the app's own dialog.
 * Sizes are in sp, colours are ARGB (0 leaves the platform's look).
 */
public class a_2 {
    /** Used: the context the picker is shown in. */
    public Context Q;
    /** Used: gets the date on OK (time picker). */
    public g_2 b;
    /** Used: told of clicks on the cancel button. */
    public View.OnClickListener c;
    /** Used: told the date whenever a wheel turns (time picker). */
    public f_2 d;
    /** Used: gets the built view once, to adjust it. */
    public com.bigkoo.pickerview.e.a_2 f;
    /** Used: which of year, month, day, hour, minute, second get a wheel. */
    public boolean[] t;
    /** Used: the initial date, and the first and last date that can be picked. */
    public Calendar u, v, w;
    /** Used: z makes the wheels wrap around; n0 lets a touch outside close the picker. */
    public boolean z, A, h0, i0, j0, n0;
    /** Used: B..G are the labels after year..second; R_2 the title; S and T the OK and cancel texts. */
    public String B, C, D, E, F, G, R_2, S, T, u0, y0;
    /**
     * Used: U cancel text size, V title size, W OK text size, X wheel text size, a0 top bar
     * colour, b0 title and cancel colour, c0 OK colour, d0 wheel area colour, f0 wheel text colour.
     */
    public int H, I, J, K, L, M, N, P, U, V, W, X, Y, Z, a0, b0, c0, d0, e0, f0, m0, v0, w0, A0, B0;
    public float g0;
    public ViewGroup O;
    /** Used: told the index each time a wheel turns. */
    public WheelView.c_2 l0;

    /** @param type 2 for a time picker (starts with the year, month and day wheels), 1 for options. */
    public a_2(int type) {
        if (type == 2) {
            t = new boolean[]{true, true, true, false, false, false};
        }
        B = "年";
        C = "月";
        D = "日";
        E = "时";
        F = "分";
        G = "秒";
        S = "确定";
        T = "取消";
        U = 16;
        V = 17;
        W = 16;
        X = 18;
        a0 = 0xFFF5F5F5;
        b0 = 0xFF333333;
        c0 = 0xFF1E88E5;
        d0 = 0xFFFFFFFF;
        f0 = 0xFF2A2A2A;
        n0 = true;
    }
}

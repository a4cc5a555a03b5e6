/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.g.a_2;

/** The time picker under its plain name; l() shows it. */
public class TimePickerView extends a_2 {

    public TimePickerView(com.bigkoo.pickerview.d.a_2 options) {
        super(options);
    }

    public View findViewById(int id) {
        return a(id);
    }
}

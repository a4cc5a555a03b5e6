/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.e;

import android.view.View;

import java.util.Date;

/** Gets the picked date when OK is pressed; the view is the OK button. */
public interface g_2 {
    void a(Date date, View v);
}

/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.e;

import android.view.View;

/** Gets the picker's whole view once it is built, to adjust it. */
public interface a_2 {
    void a(View pickerView);
}

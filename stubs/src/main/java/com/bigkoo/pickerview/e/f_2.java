/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.e;

import java.util.Date;

/** Told the date each time a wheel of a time picker turns. */
public interface f_2 {
    void a(Date date);
}

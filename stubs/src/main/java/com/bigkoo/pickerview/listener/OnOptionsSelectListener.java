/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Gets the picked index when OK is pressed. The pickers have one column, so options2 and
 * options3 are always 0; the view is the OK button.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

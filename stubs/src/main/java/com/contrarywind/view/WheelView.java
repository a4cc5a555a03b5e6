/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** One wheel column of a picker: a NumberPicker. */
public class WheelView extends NumberPicker {

    /** Told the index (from 0) of the item a wheel turned to. */
    public interface c_2 {
        void a(int index);
    }

    public WheelView(Context context) {
        super(context);
    }

    /** For layouts that name the wheel. */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

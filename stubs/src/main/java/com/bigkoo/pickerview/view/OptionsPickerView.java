/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.g.b_2;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/** The options picker under its plain name; l() shows it. */
public class OptionsPickerView<T> extends b_2<T> {

    public OptionsPickerView(com.bigkoo.pickerview.d.a_2 options, OnOptionsSelectListener listener) {
        super(options, listener);
    }

    /**
     * Only the one-list form is offered. The library's setPicker and setSelectOptions also take
     * second and third linked lists, for up to three wheels.
     */
    public void setPicker(List<T> items) {
        a(items);
    }

    public void setSelectOptions(int index) {
        b(index);
    }
}

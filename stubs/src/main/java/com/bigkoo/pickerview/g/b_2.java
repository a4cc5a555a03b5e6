/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.g;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * The options picker: one wheel showing the items' toString(). OK delivers the index of the
 * item the wheel shows (nothing is delivered while the list is empty).
 */
public class b_2<T> extends PickerPanel {
    private final OnOptionsSelectListener listener;
    private final WheelView wheel;
    private List<T> items = Collections.emptyList();
    private int selected;

    public b_2(com.bigkoo.pickerview.d.a_2 options, OnOptionsSelectListener listener) {
        super(options);
        this.listener = listener;
        wheel = addWheel();
        refresh();
        customize();
    }

    /** Sets the items. */
    public void a(List<T> items) {
        this.items = items == null ? Collections.<T>emptyList() : items;
        refresh();
    }

    /** Selects the item at index (kept until the items are set). */
    public void b(int index) {
        selected = index;
        refresh();
    }

    @Override
    void onWheelChanged(WheelView w, int value) {
        selected = value;
    }

    @Override
    void onSubmit(View okButton) {
        if (items.isEmpty()) {
            return;
        }
        selected = wheel.getValue();
        if (listener != null) {
            listener.onOptionsSelect(selected, 0, 0, okButton);
        }
    }

    private void refresh() {
        int n = items.size();
        if (n == 0) {
            fill(wheel, 0, 0, 0, new String[]{""});
            return;
        }
        selected = Math.max(0, Math.min(n - 1, selected));
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            T item = items.get(i);
            texts[i] = item == null ? "" : item.toString();
        }
        fill(wheel, 0, n - 1, selected, texts);
    }
}

/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.c.b_2;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/** The time picker builder under its plain names; the short names come from b_2. */
public class TimePickerBuilder extends b_2 {

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        super(context, listener == null ? null : listener::onTimeSelect);
    }

    public TimePickerBuilder setDate(Calendar date) {
        a(date);
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        a(start, end);
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        a(multiplier);
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        a(type);
        return this;
    }

    @Override
    public TimePickerBuilder i(int sizeSp) {
        super.i(sizeSp);
        return this;
    }

    @Override
    public TimePickerBuilder c(int color) {
        super.c(color);
        return this;
    }

    @Override
    public TimePickerBuilder j(int color) {
        super.j(color);
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }

    @Override
    public TimePickerView a() {
        return build();
    }
}

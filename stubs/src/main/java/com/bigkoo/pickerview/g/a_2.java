/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.g;

import android.view.View;

import com.contrarywind.view.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The time picker: a wheel for each of year, month, day, hour, minute and second that the
 * options' flags turn on. The wheels only offer dates between the range's start and end; the
 * initial date is clamped into the range. Fields without a wheel keep the initial date's value.
 * OK delivers the date shown by the wheels.
 */
public class a_2 extends PickerPanel {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] columns = new WheelView[FIELDS.length];
    private final String[] labels;
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;

    public a_2(com.bigkoo.pickerview.d.a_2 options) {
        super(options);
        start = copyOr(options.v, 1900, 0, 1, 0, 0, 0);
        Calendar last = copyOr(options.w, 2100, 11, 31, 23, 59, 59);
        end = last.before(start) ? (Calendar) start.clone() : last;
        current = copyOr(options.u, -1, 0, 0, 0, 0, 0);
        labels = new String[]{options.B, options.C, options.D, options.E, options.F, options.G};
        boolean[] type = options.t != null ? options.t : new boolean[]{true, true, true, false, false, false};
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < type.length && type[i]) {
                columns[i] = addWheel();
            }
        }
        refresh();
        customize();
    }

    @Override
    void onWheelChanged(WheelView wheel, int value) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (columns[i] == wheel) {
                change(i, value);
            }
        }
        refresh();
        if (options.d != null) {
            options.d.a(current.getTime());
        }
    }

    @Override
    void onSubmit(View okButton) {
        // Take what the wheels show, also when they were set without a change event: all are read
        // before any is applied, as refresh() resets the wheels to the date.
        int[] shown = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            shown[i] = columns[i] != null ? columns[i].getValue() : current.get(FIELDS[i]);
        }
        for (int i = 0; i < FIELDS.length; i++) {
            change(i, shown[i]);
        }
        refresh();
        if (options.b != null) {
            options.b.a(current.getTime(), okButton);
        }
    }

    /** Sets one field, keeping the day inside the month it lands in. */
    private void change(int column, int value) {
        int field = FIELDS[column];
        int day = field == Calendar.DAY_OF_MONTH ? value : current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        if (field != Calendar.DAY_OF_MONTH) {
            current.set(field, value);
        }
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Clamps the date into the range and gives each wheel the values the range allows. */
    private void refresh() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int value = current.get(field);
            int min = atStart ? Math.max(current.getActualMinimum(field), start.get(field)) : current.getActualMinimum(field);
            int max = atEnd ? Math.min(current.getActualMaximum(field), end.get(field)) : current.getActualMaximum(field);
            if (columns[i] != null) {
                String[] texts = new String[max - min + 1];
                for (int k = 0; k < texts.length; k++) {
                    int shown = field == Calendar.MONTH ? min + k + 1 : min + k;
                    String number = field == Calendar.YEAR ? String.valueOf(shown) : String.format(Locale.ROOT, "%02d", shown);
                    // Every row carries its label in this stub, whereas Android-PickerView by
                    // default draws the label once, beside the centre row only.
                    texts[k] = labels[i] == null ? number : number + labels[i];
                }
                fill(columns[i], min, max, value, texts);
            }
            atStart &= value == start.get(field);
            atEnd &= value == end.get(field);
        }
    }

    /** A copy of the given calendar to the second, or the given fields (now when year is -1). */
    private static Calendar copyOr(Calendar given, int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        if (given != null) {
            c.setTimeInMillis(given.getTimeInMillis());
        } else if (year >= 0) {
            c.set(year, month, day, hour, minute, second);
        }
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}

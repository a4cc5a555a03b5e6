/* Stand-in for Android-PickerView (served by no registry here): only what the app calls, written from its calls. */
package com.bigkoo.pickerview.g;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

/**
 * What both pickers share: a bottom dialog with a top bar (cancel, title, OK) over a row of
 * wheels. The top bar takes the app's id "rv_topbar" when the app defines it; the buttons carry
 * the tags "cancel" and "submit", the wheels "wheel1", "wheel2", ... from the left.
 */
abstract class PickerPanel {
    final com.bigkoo.pickerview.d.a_2 options;
    final Context context;
    final LinearLayout root;
    final LinearLayout wheels;
    private final LinearLayout topBar;
    private final Dialog dialog;

    PickerPanel(com.bigkoo.pickerview.d.a_2 options) {
        this.options = options;
        this.context = options.Q;
        int pad = dp(12);

        topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        int barId = context.getResources().getIdentifier("rv_topbar", "id", context.getPackageName());
        topBar.setId(barId != 0 ? barId : View.generateViewId());
        if (options.a0 != 0) {
            topBar.setBackgroundColor(options.a0);
        }
        TextView cancel = text(options.T, options.U, options.b0);
        cancel.setTag("cancel");
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> {
            if (options.c != null) {
                options.c.onClick(v);
            }
            close();
        });
        TextView title = text(options.R_2, options.V, options.b0);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(options.S, options.W, options.c0);
        submit.setTag("submit");
        submit.setPadding(pad, pad, pad, pad);
        submit.setOnClickListener(v -> {
            onSubmit(v);
            close();
        });
        topBar.addView(cancel);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        topBar.addView(submit);

        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setPadding(pad, pad, pad, pad);
        if (options.d0 != 0) {
            wheels.setBackgroundColor(options.d0);
        }

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Always shown in a Dialog docked to the bottom of the window, and options.O is never
        // read; Android-PickerView by default adds the picker to the activity's decor view (or to
        // the given ViewGroup) and uses a dialog only in dialog mode.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.n0);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Finds a view of the picker, e.g. the top bar by R.id.rv_topbar. */
    public View a(int id) {
        View found = root.findViewById(id);
        if (found == null && id != 0 && "rv_topbar".equals(entryName(id))) {
            found = topBar;
        }
        return found;
    }

    /** Shows the picker. */
    public void l() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    private void close() {
        dialog.dismiss();
    }

    /** The OK button was pressed: deliver the picked value. */
    abstract void onSubmit(View okButton);

    /** The user turned a wheel to a new value. */
    abstract void onWheelChanged(WheelView wheel, int value);

    /** Lets the app's custom listener adjust the finished view. */
    final void customize() {
        if (options.f != null) {
            options.f.a(root);
        }
    }

    final WheelView addWheel() {
        WheelView wheel = new WheelView(context);
        wheel.setTag("wheel" + (wheels.getChildCount() + 1));
        wheel.setWrapSelectorWheel(options.z);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Before Android 10 the wheel text size and colour stay at the platform's defaults in this
        // stub, while Android-PickerView applies them on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (options.X > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.X,
                        context.getResources().getDisplayMetrics()));
            }
            if (options.f0 != 0) {
                wheel.setTextColor(options.f0);
            }
        }
        wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (options.l0 != null) {
                options.l0.a(newValue - picker.getMinValue());
            }
            onWheelChanged(wheel, newValue);
        });
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Sets a wheel to the values min..max shown as texts, with value selected. */
    static void fill(WheelView wheel, int min, int max, int value, String[] texts) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    private TextView text(String s, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(s == null ? "" : s);
        if (sizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
        if (color != 0) {
            view.setTextColor(color);
        }
        return view;
    }

    private String entryName(int id) {
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}

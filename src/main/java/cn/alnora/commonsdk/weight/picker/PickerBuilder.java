/*
 * Fluent builder that collects date-time picker settings into one PickerOptions and hands that
 * object to DateTimePickerDialog in build(). The constructor fixes the picker type, context and
 * listener. Each setter writes one or more option fields and returns this, so calls chain in any
 * order. Later calls overwrite earlier ones for the same field.
 */
package cn.alnora.commonsdk.weight.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.bigkoo.pickerview.e.a_2;
import com.bigkoo.pickerview.e.f_2;
import com.bigkoo.pickerview.e.g_2;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class PickerBuilder {

    /**
     * The one options object that all setters write into.
     */
    private PickerOptions options;

    public PickerBuilder(Context context, g_2 listener) {
        // 时间选择器类型
        options = new PickerOptions(2);
        // The context and listener go into inherited fields and are stored as they are, without
        // checks.
        options.Q = context;
        options.b = listener;
    }

    public PickerBuilder setOnClickListener(View.OnClickListener onClickListener) {
        options.c = onClickListener;
        return this;
    }

    public PickerBuilder setDateFormat(String dateFormat) {
        // dateFormat, centerLabel, cancelable and autoDismiss are fields declared in
        // PickerOptions; most other setters write inherited fields.
        options.dateFormat = dateFormat;
        return this;
    }

    public PickerBuilder setCenterLabel(String label) {
        options.centerLabel = label;
        return this;
    }

    public PickerBuilder setHeaderEnabled(boolean headerEnabled) {
        options.h0 = headerEnabled;
        return this;
    }

    public PickerBuilder setCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    public PickerBuilder setLayoutRes(int res) {
        options.P = res;
        return this;
    }

    public PickerBuilder setCancelText(String textContentCancel) {
        options.T = textContentCancel;
        return this;
    }

    public PickerBuilder setCenterTextColor(@ColorInt int textColorCenter) {
        options.f0 = textColorCenter;
        return this;
    }

    public PickerBuilder setSubTextSize(int stv) {
        options.B0 = stv;
        return this;
    }

    public PickerBuilder setItemTextSize(int itv) {
        options.A0 = itv;
        return this;
    }

    public PickerBuilder setDividerType(int dividerType) {
        options.Z = dividerType;
        return this;
    }

    public PickerBuilder setInitialSelection(int initial) {
        options.w0 = initial;
        return this;
    }

    public PickerBuilder setVisibleItemCount(int count) {
        options.v0 = count;
        return this;
    }

    public PickerBuilder setCancelTextSize(int textContentCancelSize) {
        options.U = textContentCancelSize;
        return this;
    }

    public PickerBuilder setBgColor(@ColorInt int bgColorWheel) {
        options.d0 = bgColorWheel;
        return this;
    }

    public PickerBuilder setSubmitColor(@ColorInt int textColorConfirm) {
        options.c0 = textColorConfirm;
        return this;
    }

    public PickerBuilder setDividerColor(int dividerColor) {
        options.Y = dividerColor;
        return this;
    }

    public PickerBuilder setTextSizeRight(int textSizeRightPX) {
        options.W = textSizeRightPX;
        return this;
    }

    public PickerBuilder setBackgroundColor(int backgroundId) {
        options.a0 = backgroundId;
        return this;
    }

    public PickerBuilder setSelectedFlags(boolean[] type) {
        // Stores the array reference, so later changes the caller makes to the array are seen
        // through options.
        options.t = type;
        return this;
    }

    public PickerBuilder setTextSizeCenter(int textSizeCenter) {
        options.X = textSizeCenter;
        return this;
    }

    public PickerBuilder setTitleSize(int textSizeTitle) {
        options.V = textSizeTitle;
        return this;
    }

    public PickerBuilder setSubTitle(String subTitle) {
        options.y0 = subTitle;
        return this;
    }

    public PickerBuilder setTitle(String title) {
        options.u0 = title;
        return this;
    }

    public PickerBuilder setTitleText(String textContentTitle) {
        options.R_2 = textContentTitle;
        return this;
    }

    public PickerBuilder setStartYear(int startYear) {
        options.m0 = startYear;
        return this;
    }

    public PickerBuilder setLinkage(boolean linkage) {
        options.i0 = linkage;
        return this;
    }

    public PickerBuilder setSubmitText(String textContentConfirm) {
        options.S = textContentConfirm;
        return this;
    }

    public PickerBuilder setLoop(boolean isLoop) {
        options.j0 = isLoop;
        return this;
    }

    public PickerBuilder setCyclic(boolean cyclic) {
        options.z = cyclic;
        return this;
    }

    public PickerBuilder setTitleColor(int textColorTitle) {
        options.b0 = textColorTitle;
        return this;
    }

    public PickerBuilder setTextColorOut(@ColorInt int textColorOut) {
        options.e0 = textColorOut;
        return this;
    }

    public PickerBuilder setAutoDismiss(boolean autoDismiss) {
        options.autoDismiss = autoDismiss;
        return this;
    }

    public PickerBuilder setDecorFit(boolean fit) {
        options.A = fit;
        return this;
    }

    public PickerBuilder setDecorView(ViewGroup decor) {
        options.O = decor;
        return this;
    }

    public PickerBuilder setOutsideCancelable(boolean cancelable) {
        options.n0 = cancelable;
        return this;
    }

    public PickerBuilder setDate(Calendar date) {
        // Stores the Calendar reference without copying it.
        options.u = date;
        return this;
    }

    public PickerBuilder setSelectListener(int pickerLevel, a_2 listener) {
        // The level and the listener are always set together.
        options.N = pickerLevel;
        options.f = listener;
        return this;
    }

    public PickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        // Both ends are stored as given; their order is not checked here.
        options.v = startDate;
        options.w = endDate;
        return this;
    }

    public PickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        options.g0 = lineSpacingMultiplier;
        return this;
    }

    public PickerBuilder setItemSelectedListener(WheelView.c_2 listener) {
        options.l0 = listener;
        return this;
    }

    @Deprecated
    public PickerBuilder setCenterTextColorLegacy(int textColorCenter) {
        // Writes the same field as setCenterTextColor, so whichever of the two runs last wins.
        options.f0 = textColorCenter;
        return this;
    }

    public PickerBuilder setLabels(String label1, String label2, String label3, String label4, String label5, String label6) {
        // The labels map in order to fields B through G.
        options.B = label1;
        options.C = label2;
        options.D = label3;
        options.E = label4;
        options.F = label5;
        options.G = label6;
        return this;
    }

    public PickerBuilder setBounds(int boundStartY1, int boundStartY2, int boundStartY3,
                                   int boundEndY1, int boundEndY2, int boundEndY3) {
        // The three start values come first in the parameters, then the three end values, and they
        // map to H through M.
        options.H = boundStartY1;
        options.I = boundStartY2;
        options.J = boundStartY3;
        options.K = boundEndY1;
        options.L = boundEndY2;
        options.M = boundEndY3;
        return this;
    }

    public PickerBuilder setTimeSelectChangeListener(f_2 listener) {
        options.d = listener;
        return this;
    }

    public DateTimePickerDialog build() {
        // Passes this builder's own options instance; calling build() again gives a second dialog
        // built from the same instance.
        return new DateTimePickerDialog(options);
    }

}

/*
 * Picker dialog that extends a_2, lets it build its views from the options, then inserts extra
 * centred text lines into the LinearLayout that holds the rv_topbar view, right below that view.
 * u0 adds a bold line and y0 a plain one, each only if non-empty. When h0 is set a header line is
 * added that shows the initial date and is rewritten on each change, by replacing options.d with a
 * lambda that updates the header and then calls the previous value. showPicker is the public way
 * to show the dialog.
 */
package cn.alnora.commonsdk.weight.picker;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import com.bigkoo.pickerview.e.f_2;
import com.bigkoo.pickerview.g.a_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部时间选择弹窗。在选择器顶栏下面可显示标题（u0）、副标题（y0），以及按 dateFormat 格式化的
 * 当前所选时间加 centerLabel（h0 打开时，随滚轮实时更新）。
 */
public class DateTimePickerDialog extends a_2 {
    /**
     * The options are kept because createLine and updateHeader read sizes, colours and formats
     * from them.
     */
    private final PickerOptions pickerOptions;
    /**
     * Null unless h0 was set; updateHeader is only called from inside that branch, after it has
     * been created.
     */
    private TextView headerView;

    public DateTimePickerDialog(PickerOptions options) {
        super(options);
        this.pickerOptions = options;
        // The top bar is the first child of the picker's root; the extra lines go right below it.
        View topBar = a(R.id.rv_topbar);
        LinearLayout root = (LinearLayout) topBar.getParent();
        // Each added line takes the next slot, so the lines stay in the order u0, y0, header.
        int index = root.indexOfChild(topBar) + 1;
        if (!TextUtils.isEmpty(options.u0)) {
            // A size of zero or less in A0 falls back to itemTextSize; y0 below uses B0 and
            // subTextSize the same way.
            root.addView(createLine(options.u0, options.A0 > 0 ? options.A0 : options.itemTextSize, true), index++);
        }
        if (!TextUtils.isEmpty(options.y0)) {
            root.addView(createLine(options.y0, options.B0 > 0 ? options.B0 : options.subTextSize, false), index++);
        }
        if (options.h0) {
            headerView = createLine(null, options.A0 > 0 ? options.A0 : options.itemTextSize, false);
            headerView.setTextColor(UiUtils.getColor(R.color.base_colorPrimary));
            root.addView(headerView, index);
            // Filled once with the starting date, before any wheel change is reported.
            updateHeader(initialDate());
            // The header follows the wheels; the caller's change listener is still told.
            final f_2 changeListener = options.d;
            // options.d is replaced after super has run, so this depends on the options object
            // being read when changes happen, not copied at construction.
            options.d = date -> {
                updateHeader(date);
                if (changeListener != null) {
                    changeListener.a(date);
                }
            };
        }
    }

    /**
     * 显示弹窗
     */
    public void showPicker() {
        l();
    }

    private TextView createLine(String text, int textSizeSp, boolean bold) {
        TextView view = new TextView(pickerOptions.Q);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(UiUtils.getColor(R.color.base_text_h1_black));
        view.getPaint().setFakeBoldText(bold);
        view.setBackgroundColor(pickerOptions.d0);
        int padding = UiUtils.dpToPx(8);
        // No bottom padding, so stacked lines sit close together and the last one meets the
        // content below.
        view.setPadding(padding, padding, padding, 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void updateHeader(Date date) {
        // A new formatter on each call, using dateFormat and the default locale.
        String text = new SimpleDateFormat(pickerOptions.dateFormat, Locale.getDefault()).format(date);
        // With a null centerLabel only the formatted date is shown.
        headerView.setText(pickerOptions.centerLabel == null ? text : text + pickerOptions.centerLabel);
    }

    /**
     * The preset date kept inside the range, as the wheels show it at first.
     */
    private Date initialDate() {
        // Starts from u, or the current time if u is null. If it is before v, v is used instead;
        // if after w, w is used.
        Calendar date = pickerOptions.u != null ? pickerOptions.u : Calendar.getInstance();
        if (pickerOptions.v != null && date.before(pickerOptions.v)) {
            date = pickerOptions.v;
        }
        if (pickerOptions.w != null && date.after(pickerOptions.w)) {
            date = pickerOptions.w;
        }
        // The returned value reads from the chosen Calendar and does not change it.
        return date.getTime();
    }
}

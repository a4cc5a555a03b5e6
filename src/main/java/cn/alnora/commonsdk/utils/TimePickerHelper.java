/*
 * Builds bottom-sheet time and date pickers along two paths. createTimePickerFull returns the
 * library picker b_2, and createDatePickerFull returns the app's PickerBuilder. Every other
 * factory only forwards to one of the two with nulls for the arguments it omits. Both full
 * builders work out the same three calendars: a range start from server time or rangeMin, a range
 * end ten years later or rangeMax, and a preset from server time or selectedDate. A null type
 * falls back to the shared static DEFAULT_TYPE flags. The title, and for PickerBuilder the label
 * and change listener, are applied only when given.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.weight.picker.PickerBuilder;

import com.bigkoo.pickerview.c.b_2;
import com.bigkoo.pickerview.e.f_2;
import com.bigkoo.pickerview.e.g_2;

import java.util.Calendar;
import java.util.Date;

/**
 * 从底部显示的时间选择弹框
 */
public class TimePickerHelper {
    /**
     * 默认的时间选择类型
     */
    private static boolean[] DEFAULT_TYPE = {true, true, true, true, true, false};

    /**
     * 获取指定选择类型的时间选择器
     */
    public static b_2 createTimePicker(Context context, Date selectedDate,
                                       boolean[] type, g_2 listener) {

        // Only the flag set and preset vary here. Title and range stay null, so
        // createTimePickerFull applies its server-time and ten-year defaults.
        return createTimePickerFull(context, null, null, null, selectedDate, type, listener);
    }

    /**
     * 获取时间选择器
     */
    public static b_2 createDatePicker(Context context, Date selectedDate,
                                       g_2 listener) {

        // Same as createTimePicker with type null, which resolves to DEFAULT_TYPE.
        return createTimePickerFull(context, null, null, null, selectedDate, null, listener);
    }

    /**
     * 创建一个时间选择器
     *
     * @param context      上下文
     * @param title        头部文字
     * @param rangeMin     允许选择的时间范围最小值
     * @param rangeMax     允许选择的时间范围最大值
     * @param selectedDate 预设的选中时间
     * @param type         时间选择类型
     * @return 时间选择器
     */
    public static b_2 createTimePickerFull(Context context, String title, Date rangeMin,
                                           Date rangeMax, Date selectedDate, boolean[] type, g_2 listener) {
        // Server time, not the device clock, is the default range start and preset. When both
        // rangeMin and selectedDate are given, this value is not used.
        long currentTime = AppConfigManager.getInstance().getServerTime();

        // 时间范围，默认从服务器时间开始，十年内
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(currentTime);
        if (rangeMin != null) {
            startDate.setTime(rangeMin);
        }

        Calendar endDate = Calendar.getInstance();
        // The end keeps the device's current month, day and time of day and only replaces the year
        // with the start year + 10. For example, a start in year Y gives an end in year Y+10 on
        // today's month and day, even when rangeMin is given. A non-null rangeMax replaces it
        // entirely.
        endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) + 10);
        if (rangeMax != null) {
            endDate.setTime(rangeMax);
        }

        // 预设时间改为服务器时间
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(currentTime);
        if (selectedDate != null) {
            selectedCalendar.setTime(selectedDate);
        }

        b_2 dp = new b_2(context, listener);
        // A null type falls back to DEFAULT_TYPE, six flags of which only the last is false.
        dp.a(type == null ? DEFAULT_TYPE : type);

        if (!TextUtils.isEmpty(title)) {
            dp.c(title);
        }
        // Colors are resolved from resources each time a picker is built. The last two calls
        // receive the start/end calendars and the preset calendar computed above.
        dp.i(15)
                .c(UiUtils.getColor(R.color.color_333333))
                .j(UiUtils.getColor(R.color.base_colorPrimary))
                .m(UiUtils.getColor(R.color.base_bg_default_color))
                .a(startDate, endDate)
                .a(selectedCalendar);
        return dp;
    }

    /**
     * 创建一个时间选择器
     */
    public static PickerBuilder createTimePickerDefault(Context context, Date selectedDate,
                                                        g_2 listener) {

        // Delegates through createDatePickerWithTitle with no title, so this returns a
        // PickerBuilder from createDatePickerFull rather than a b_2.
        return createDatePickerWithTitle(context, null, selectedDate, listener);
    }

    /**
     * A title-only variant on the b_2 path, with the default range and DEFAULT_TYPE flags.
     */
    public static b_2 createTimePickerWithTitle(Context context, String title, Date selectedDate,
                                                g_2 listener) {

        return createTimePickerFull(context, title, null, null, selectedDate, null, listener);
    }

    /**
     * 创建一个时间选择器,为可见时间字串定义头
     */
    public static PickerBuilder createDatePickerWithTitle(Context context, String title,
                                                          Date selectedDate, g_2 listener) {

        return createDatePickerWithLabel(context, title, null, selectedDate, listener);
    }

    /**
     * 创建一个时间选择器,为可见时间字串定义头和标签
     */
    public static PickerBuilder createDatePickerWithLabel(Context context, String title, String label,
                                                          Date selectedDate, g_2 listener) {

        // Passes null range, flags and change listener, so createDatePickerFull uses server-time
        // defaults, DEFAULT_TYPE and no change callback.
        return createDatePickerFull(context, title, label, null, null, selectedDate, null, listener, null);
    }

    /**
     * 创建一个日期选择器
     *
     * @param context        上下文
     * @param title          头部文字
     * @param label          可见的时间字串后的标签
     * @param rangeMin       允许选择的时间范围最小值
     * @param rangeMax       允许选择的时间范围最大值
     * @param selectedDate   预设的选中时间
     * @param type           时间选择类型
     * @param listener       值选择回调
     * @param changeListener 改变监听
     * @return PickerBuilder
     */
    public static PickerBuilder createDatePickerFull(Context context, String title, String label,
                                                     Date rangeMin, Date rangeMax, Date selectedDate,
                                                     boolean[] type, g_2 listener,
                                                     f_2 changeListener) {

        // The range and preset are computed exactly as in createTimePickerFull, so a change to one
        // default has to be repeated there to keep both paths alike.
        long currentTime = AppConfigManager.getInstance().getServerTime();

        // 时间范围，默认从服务器时间开始，十年内
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(currentTime);
        if (rangeMin != null) {
            startDate.setTime(rangeMin);
        }

        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) + 10);
        if (rangeMax != null) {
            endDate.setTime(rangeMax);
        }

        // 预设时间改为服务器时间
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(currentTime);
        if (selectedDate != null) {
            selectedCalendar.setTime(selectedDate);
        }

        PickerBuilder dp = new PickerBuilder(context, listener);
        dp.setSelectedFlags(type == null ? DEFAULT_TYPE : type);
        // The change listener is attached only when one is given.
        if (changeListener != null) {
            dp.setTimeSelectChangeListener(changeListener);
        }

        if (!TextUtils.isEmpty(title)) {
            dp.setTitleText(title);
        }
        // dp.setHeaderEnabled is always called, with true only when a label is set.
        if (!TextUtils.isEmpty(label)) {
            dp.setCenterLabel(label);
            dp.setHeaderEnabled(true);
        } else {
            dp.setHeaderEnabled(false);
        }
        // Fixed values are passed here: centre text size 16, title size 18, cyclic true,
        // auto-dismiss true and outside-cancelable false. The range and preset calendars are
        // applied last in the chain.
        dp.setTextSizeCenter(16)
                .setAutoDismiss(true)
                .setCyclic(true)
                .setTitleSize(18)
                .setTitleColor(UiUtils.getColor(R.color.comm_setting_right_text_color))
                .setSubmitColor(UiUtils.getColor(R.color.base_colorPrimary))
                .setBgColor(UiUtils.getColor(R.color.base_white))
                .setBackgroundColor(UiUtils.getColor(R.color.base_white))
                .setOutsideCancelable(false)
                .setRangeDate(startDate, endDate)
                .setDate(selectedCalendar);
        return dp;
    }
}

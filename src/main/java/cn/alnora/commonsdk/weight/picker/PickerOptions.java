/*
 * Extends the library option class with extra picker settings and their defaults. NO_INDEX (-1)
 * marks that no initial selection is set.
 */
package cn.alnora.commonsdk.weight.picker;

import com.bigkoo.pickerview.d.a_2;

public class PickerOptions extends a_2 {
    private static final String DEFAULT_DATE_FORMAT = "yyyy年MM月dd日 HH:mm";
    private static final int NO_INDEX = -1;

    public int visibleItemCount = 15;
    public int initialSelection = NO_INDEX;
    public int itemTextSize = 16;
    public int subTextSize = 16;
    public boolean autoDismiss;
    public String title;
    public String subTitle;
    public String dateFormat = DEFAULT_DATE_FORMAT;
    public String centerLabel;
    public boolean cancelable;

    public PickerOptions(int type) {
        super(type);
    }
}

/*
 * Builds the shared widgets on a bare AppCompatActivity and checks them through their views: the
 * tab bar's selection and listener, the edit text's custom XML attributes, and the date picker's
 * result. findText and collect are depth-first walks over a view tree. The first returns the first
 * TextView whose text matches, and the second gathers every WheelView in layout order, which the
 * picker test relies on to find the day wheel.
 */
package cn.alnora.commonsdk.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.utils.TimePickerHelper;

import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonWidgetsTest {

    /**
     * A fresh activity on every call, so no widget shares a window with another.
     */
    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void navigationViewSwitchesTabs() {
        CommonNavigationView navigation = new CommonNavigationView(activity());
        navigation.addTab(R.drawable.comm_icon_home, R.drawable.comm_icon_home_sel, "首页");
        navigation.addTab(R.drawable.comm_icon_course, R.drawable.comm_icon_course_sel, "课程");
        navigation.addTab(R.drawable.comm_icon_me, R.drawable.comm_icon_me_sel, "我的");
        List<Integer> selected = new ArrayList<>();
        navigation.setTabSelectedListener(selected::add);
        // The starting tab is set with false, and the listener then records only 2, so this first
        // selection must not notify it.
        navigation.selectTab(0, false);

        navigation.getChildAt(2).performClick();
        assertEquals(2, navigation.getCurSelected());
        assertEquals(List.of(2), selected);
        TextView me = findText(navigation.getChildAt(2), "我的");
        TextView home = findText(navigation.getChildAt(0), "首页");
        // Unequal text colours between the tapped tab and the first one show that the highlight
        // moved.
        assertTrue(me.getCurrentTextColor() != home.getCurrentTextColor());
    }

    @Test
    public void editTextReadsItsAttributes() {
        // The attribute set stands in for XML: a hint, the textPassword input type, and the
        // separating line switched off.
        CommonEditText input = new CommonEditText(activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.comm_hint, "请输入密码")
                .addAttribute(R.attr.comm_input_type, "textPassword")
                .addAttribute(R.attr.comm_is_show_line, "false")
                .build());
        EditText text = input.findViewById(R.id.et_text);
        assertEquals("请输入密码", text.getHint().toString());
        // textPassword maps to TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD; the
        // right-hand text stays hidden because no attribute asks for it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());
        assertEquals(View.GONE, input.findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, input.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void datePickerReturnsThePickedDate() {
        // the picker offers dates from the server's today on
        Calendar start = Calendar.getInstance();
        // The start is two months ahead, on day 5 at 10:00. For example, from 10 March it is 5 May
        // 10:00, and picking day 15 must give 15 May 10:00, so only the day wheel is moved.
        start.add(Calendar.MONTH, 2);
        start.set(Calendar.DAY_OF_MONTH, 5);
        start.set(Calendar.HOUR_OF_DAY, 10);
        AtomicReference<Date> picked = new AtomicReference<>();
        // The callback stores the chosen date; the dialog that opens is read back as the latest
        // shown dialog.
        TimePickerHelper.createDatePicker(activity(), start.getTime(), (date, v) -> picked.set(date)).a().l();

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        wheels.get(2).setValue(15); // year, month, day, ...
        // The confirm button is found by its tag; submitting delivers the date and closes the
        // dialog.
        dialog.getWindow().getDecorView().findViewWithTag("submit").performClick();

        Calendar result = Calendar.getInstance();
        result.setTime(picked.get());
        assertEquals(start.get(Calendar.YEAR), result.get(Calendar.YEAR));
        assertEquals(start.get(Calendar.MONTH), result.get(Calendar.MONTH));
        assertEquals(15, result.get(Calendar.DAY_OF_MONTH));
        // The start's hour carries through the pick, so the result keeps 10 o'clock.
        assertEquals(10, result.get(Calendar.HOUR_OF_DAY));
        assertFalse(dialog.isShowing());
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares against the view's CharSequence, so a styled text matches as well
        // as a plain String does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<WheelView> wheels) {
        // The search does not go into a WheelView's own children.
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}

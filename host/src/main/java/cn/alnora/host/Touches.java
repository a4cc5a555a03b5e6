/*
 * Acts out a finger on a window's view tree. find resolves a name to a visible view, which tap,
 * type, drag and pull then act on. collect is the shared depth-first walk that skips invisible
 * subtrees, used also by Page. tapAt, drag and pull build MotionEvent sequences with one shared
 * down time and dispatch them to the given view, so their coordinates are in that view's pixels.
 */
package cn.alnora.host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What a user's finger does to the views of a window. A view is named by its id, by the name a
 * stand-in tags it with, or by the text (or content description) it shows; "name#N" is the N-th
 * such visible view. Only the views that show can be found.
 */
final class Touches {
    private Touches() {
    }

    static View find(View window, String name) {
        // A trailing #N picks the N-th match, e.g. "OK#2" is the second OK; a '#' at the start or
        // before a suffix that isn't a number stays part of the name, so "#top" and "a#b" are
        // names as written.
        int hash = name.lastIndexOf('#');
        boolean numbered = hash > 0 && name.substring(hash + 1).matches("\\d+");
        String key = numbered ? name.substring(0, hash) : name;
        // Without a suffix, the first match is taken.
        int n = numbered ? Integer.parseInt(name.substring(hash + 1)) : 1;
        // a name that is a number is a shown text (getIdentifier would take it for the id itself)
        int id = key.matches("\\d+") ? 0 : window.getResources().getIdentifier(key, "id", window.getContext().getPackageName());
        List<View> found = new ArrayList<>();
        // First pass matches by id or by string tag; && binds tighter than ||, so when the name is
        // no id, only the tag can match.
        collect(window, v -> id != 0 && v.getId() == id || key.equals(v.getTag()), found);
        // Text and content description are tried only when no id or tag matched, so an id always
        // beats a label with the same text.
        if (found.isEmpty()) {
            collect(window, v -> v instanceof TextView && key.contentEquals(((TextView) v).getText())
                    || v.getContentDescription() != null && key.contentEquals(v.getContentDescription()), found);
        }
        // For example, "OK#3" with only two visible OKs fails here.
        if (found.size() < n) {
            throw new NoSuchElementException("no view " + name + " on the screen");
        }
        return found.get(n - 1);
    }

    interface Match {
        boolean test(View view);
    }

    /**
     * Depth-first, parent before children, in child order; the descendants of a hidden view are
     * never visited, even when they are visible themselves.
     */
    static void collect(View view, Match match, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }

    /**
     * Taps the view: the touch lands on it or its nearest clickable ancestor (a row of a list view
     * is clicked as its item); a disabled view takes the touch and does nothing.
     */
    static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A non-clickable child of an AdapterView is a row, so the list gets an item click for
            // its position, as a real touch on the row would give.
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                // The nearest clickable view takes the tap even when disabled, as a real disabled
                // view swallows touches.
                if (v.isEnabled()) {
                    v.performClick();
                } else {
                    System.out.println("  (" + Screen.idName(v).trim() + " is disabled: the tap does nothing)");
                }
                return;
            }
        }
        // With no clickable view up to the root, performClick on the view itself still calls its
        // click listener if one is set.
        view.performClick();
    }

    /**
     * Types into the view, or into the first text field inside it (the app's compound inputs); on a
     * picker wheel, turns it to the item showing that text.
     */
    static void type(View view, String text) {
        if (view instanceof NumberPicker) {
            turn((NumberPicker) view, text);
            return;
        }
        // Uses the first EditText found depth-first, so a compound input gets the text in its
        // first field.
        EditText field = field(view);
        if (field == null) {
            throw new IllegalArgumentException("no text field in " + Screen.idName(view));
        }
        field.setText(text);
        // Moves the cursor to the end, as typing leaves it.
        field.setSelection(field.length());
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText child = field(((ViewGroup) view).getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Turns the wheel as a fling would: it stops on the item and tells its listener. */
    private static void turn(NumberPicker wheel, String item) {
        String[] items = wheel.getDisplayedValues();
        int index = items == null ? -1 : Arrays.asList(items).indexOf(item);
        // A displayed value maps to min + its index; otherwise the text must be the number itself,
        // e.g. with min 1 and values [a, b, c], "b" gives 2; text that is neither throws
        // NumberFormatException.
        int value = index >= 0 ? wheel.getMinValue() + index : Integer.parseInt(item);
        if (value < wheel.getMinValue() || value > wheel.getMaxValue()) {
            throw new IllegalArgumentException("the wheel has no item " + item);
        }
        // Calls the private setValueInternal with notify true, so the wheel's value-change
        // listener fires, which setValue would not do.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /**
     * Taps the point (x, y) of the window, in the pixels of its screenshot, as a finger does where
     * a view shows nothing to name it by (an icon): the touch goes to whatever takes it there.
     */
    static void tapAt(View window, float x, float y) {
        // Down and up share one down time and one point, so the view sees a tap, not a drag.
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        touch(window, down, MotionEvent.ACTION_UP, x, y);
    }

    /** Presses on the view's left end, moves to its right end and lets go (a slider's thumb). */
    static void drag(View view) {
        float y = view.getHeight() / 2f;
        // Runs between the padded ends at half the height, e.g. width 300 with padding 10 goes
        // from x 10 to x 290.
        swipe(view, view.getPaddingLeft(), y, view.getWidth() - view.getPaddingRight(), y);
    }

    /** Presses near the view's top, moves down by half its height and lets go (pull to refresh). */
    static void pull(View view) {
        float x = view.getWidth() / 2f;
        // Starts one pixel below the top padding and moves half the height, e.g. height 800
        // without padding goes from y 1 to y 401.
        float top = view.getPaddingTop() + 1;
        swipe(view, x, top, x, top + view.getHeight() / 2f);
    }

    /** A finger pressed at (fromX, fromY), moved to (toX, toY) in ten moves and lifted. */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            // Move i lies at from + (to - from) × i / 10, so the tenth move ends exactly on the
            // target before the finger lifts.
            touch(view, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(view, down, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Each event is stamped with the current uptime and recycled right after dispatch, so a
        // view must not keep it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

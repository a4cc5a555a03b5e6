/*
 * Prints and photographs what the user would see. top picks, among all registered window views,
 * the highest layer belonging to the activity, and show prints a header naming the activity and
 * window kind, then the visible view tree, then saves a PNG of that window. printToasts keeps its
 * own index into Robolectric's list of shown toasts, so each toast prints once. The print, idName,
 * tag and texts helpers turn views into one line each; Touches reuses idName and texts.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the user sees: the topmost showing window of the activity on top (a popup window over a
 * dialog over the activity itself), printed as its visible texts with their view ids (a WebView
 * as the URL it was last asked to load, with the cookies the app set for it) and saved as a
 * screenshot; toasts as they appear.
 */
final class Screen {
    /**
     * The next screenshot number, formatted into the pattern from the shots system property (by
     * default target/screen-%d.png).
     */
    private int shots;
    /**
     * The index of the first toast not yet printed.
     */
    private int toasts;

    /**
     * The topmost showing window of the activity (of those that take keys, if focusableOnly):
     * as a phone stacks them, the activity's own window lowest, then its dialogs, then popups,
     * each layer in the order shown.
     */
    static View top(Activity activity, boolean focusableOnly) {
        // Starts with the activity's decor view, so the activity's own window is the answer when
        // no registered window qualifies.
        View top = activity.getWindow().getDecorView();
        int topLayer = 0;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            // Layer 0 is the activity's base window, 2 a sub-window such as a popup, and 1 any
            // other type, such as a dialog.
            int layer = params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0
                    : params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? 2 : 1;
            // With >=, a later window on the same layer replaces an earlier one, so the last shown
            // wins; invisible windows and those of other activities are skipped.
            if (layer >= topLayer && root.getVisibility() == View.VISIBLE && activityOf(root.getContext()) == activity
                    && !(focusableOnly && (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0)) {
                top = root;
                topLayer = layer;
            }
        }
        return top;
    }

    private static Activity activityOf(Context context) {
        // Unwraps wrapper contexts, such as a dialog's themed context, until an Activity or a
        // context that wraps nothing is reached; null when no activity lies behind it.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Prints the toasts shown since the last call. */
    void printToasts(Application app) {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            // Text given to the toast is read from the shadow's private field text; a toast with a
            // custom view prints that view's texts instead.
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("  toast: " + (text != null ? text : toast.getView() == null ? "" : texts(toast.getView())));
        }
    }

    void show(String after, Activity activity, String prompt) throws IOException {
        if (activity == null) {
            System.out.println("--- after " + after + ": no activity (the app is closed)");
            return;
        }
        View window = top(activity, false);
        // The kind comes from the root view's class name: a name containing Popup means a popup,
        // and any other window that isn't the decor view is called a dialog.
        String kind = window == activity.getWindow().getDecorView() ? "" : window.getClass().getSimpleName().contains("Popup") ? ", popup" : ", dialog";
        System.out.println("--- after " + after + ": " + activity.getClass().getName() + kind);
        if (prompt != null) {
            System.out.println("  " + prompt);
        }
        print(window, "  ");
        String file = String.format(System.getProperty("shots", "target/screen-%d.png"), shots++);
        // A window not yet laid out has size 0, which createBitmap rejects, so each side is at
        // least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file);
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String marks = (view.isEnabled() ? "" : " (disabled)")
                + (view instanceof CompoundButton ? ((CompoundButton) view).isChecked() ? " [x]" : " [ ]" : "");
        // Cookies are looked up only for http and https URLs; the WebView's children are still
        // walked afterwards.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            String cookies = URLUtil.isNetworkUrl(url) ? CookieManager.getInstance().getCookie(url) : null;
            System.out.println(indent + "web" + id + ": " + url + (cookies == null ? "" : "  cookies: " + cookies));
        } else if (view instanceof NumberPicker) {
            NumberPicker wheel = (NumberPicker) view;
            String[] items = wheel.getDisplayedValues();
            // With displayed values, the value's offset from the minimum picks the item, e.g. min
            // 1 and value 3 show items[2]; without them the raw number prints. A picker's children
            // are never printed.
            int at = wheel.getValue() - wheel.getMinValue();
            System.out.println(indent + "wheel" + id + tag(view) + ": "
                    + (items != null && at < items.length ? items[at] : String.valueOf(wheel.getValue())));
            return;
        } else if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof CompoundButton)) {
            String kind = view instanceof EditText ? "input" : "text";
            CharSequence text = ((TextView) view).getText();
            System.out.println(indent + kind + id + marks + (text.length() > 0 ? ": " + text : ""));
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            System.out.println(indent + "desc" + id + marks + ": " + view.getContentDescription());
        } else if (!tag(view).isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + tag(view) + marks);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** " #name" of the view's id, or "". */
    static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // getResourceEntryName throws for an id missing from the resources, such as one
            // generated at runtime, which then prints no name.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** " [tag]" for a view tagged with a name (the stand-ins' sliders, wheels and buttons), or "". */
    private static String tag(View view) {
        return view.getTag() instanceof String ? " [" + view.getTag() + "]" : "";
    }

    /**
     * Joins texts depth-first with spaces, hidden views included, e.g. a group holding "OK" and
     * "Cancel" gives "OK Cancel".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(out.length() > 0 ? " " : "").append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString().trim();
    }
}

/* Stand-in for the ByteDance AppLog SDK (served by no registry here): only what the app calls. */
package com.bytedance.applog.q;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

/**
 * The auto-track hooks the app calls at the start of its listeners (clicks, focus, checks, dialog
 * buttons, list clicks, page loads), under the name the app uses. Nothing is recorded or sent.
 */
public class a_2 {
    public static void a(View view) {
    }

    public static void a(View view, boolean hasFocus) {
    }

    public static void a(CompoundButton button, boolean isChecked) {
    }

    public static void a(DialogInterface dialog, int which) {
    }

    public static void a(ExpandableListView parent, View view, int groupPosition, long id) {
    }

    public static void a(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
    }

    public static void a(WebViewClient client, WebView view, String url) {
    }

    public static void a(WebViewClient client, WebView view, String url, Bitmap favicon) {
    }
}

/* Stand-in for the Umeng analytics SDK (served by no registry here): only what the app calls. */
package com.umeng.analytics;

import android.content.Context;

/** Page and session statistics: nothing is recorded or sent. */
public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

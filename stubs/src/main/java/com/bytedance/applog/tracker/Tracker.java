/* Stand-in for the ByteDance AppLog SDK (served by no registry here): only what the app calls. */
package com.bytedance.applog.tracker;

import android.content.DialogInterface;

/** Click hook: nothing is recorded or sent. */
public class Tracker {
    public static void onClick(DialogInterface dialog, int which) {
    }
}

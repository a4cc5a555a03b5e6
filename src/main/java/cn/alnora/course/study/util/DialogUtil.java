/*
 * Shows and dismisses dialogs only while the Activity behind the dialog's context exists and isn't
 * finishing. Each public method first checks whether the dialog is showing, then finds the
 * Activity by unwrapping context wrappers. It returns without acting when either check fails.
 */
package cn.alnora.course.study.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.content.ContextWrapper;

/**
 * 一个统一的类来处理对话框的显示和隐藏，会判断对话框绑定的Activity是否被回收或销毁
 */
public class DialogUtil {

    /**
     * Walks the ContextWrapper chain down to an Activity; returns null if the chain ends on
     * any other context.
     */
    private static Activity getActivityFromDialog(Dialog dialog) {
        Context context = dialog.getContext();
        // The loop stops at the first Activity even though Activity is itself a ContextWrapper;
        // without the second test it would unwrap past it.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (!(context instanceof Activity)) {
            return null;
        }

        return (Activity) context;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        Activity activity = getActivityFromDialog(dialog);
        if (activity == null || activity.isFinishing()) {
            return;
        }

        dialog.dismiss();
    }

    public static void dismissDialogAndFinish(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        Activity activity = getActivityFromDialog(dialog);
        if (activity == null || activity.isFinishing()) {
            return;
        }

        dialog.dismiss();
        // finish runs after dismiss, so the dialog is gone before the Activity starts finishing.
        activity.finish();
    }

    public static void showDialog(Dialog dialog) {
        // A dialog that is already showing is left alone, so repeated calls don't show it twice.
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        Activity activity = getActivityFromDialog(dialog);
        if (activity == null || activity.isFinishing()) {
            Log.d("Dialog shown failed:", "The Dialog bind's Activity was recycled or finished!");
            return;
        }

        dialog.show();
    }
}

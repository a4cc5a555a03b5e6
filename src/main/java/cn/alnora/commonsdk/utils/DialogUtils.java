/*
 * Builds and shows AlertDialogs and builds horizontal ProgressDialogs. Every showAlertDialog
 * overload funnels into the thirteen-argument version, passing null for unused buttons and
 * listeners and supplying defaults such as cancelable true or the platform OK and Cancel strings.
 * That version adds only the parts given, changes the window type when the context is not an
 * Activity, attaches the listeners, shows the dialog and returns it. createProgressDialog instead
 * returns an unshown dialog that the caller must show and update.
 */
package cn.alnora.commonsdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * 常用对话框控件统一管理
 */
public class DialogUtils {

    /**
     * @param context 上下文
     * @param title 标题
     * @param message 正文
     * @param resPositive 确认按钮文字
     * @param listenerPositive 确认按钮监听器
     * @param resNeutral 中立按钮文字
     * @param listenerNeutral 中立按钮监听器
     * @param resNegative 取消按钮文字
     * @param listenerNegative 取消按钮监听器
     * @param showListener show监听器
     * @param cancelable 是否可以取消 true/false
     * @param cancelListener 取消监听器
     * @param dismissListener DissMiss监听器
     * @return 已显示的对话框
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String resPositive, DialogInterface.OnClickListener listenerPositive,
                                              String resNeutral, DialogInterface.OnClickListener listenerNeutral,
                                              String resNegative, DialogInterface.OnClickListener listenerNegative,
                                              DialogInterface.OnShowListener showListener,
                                              boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener,
                                              DialogInterface.OnDismissListener dismissListener) {
        // Each optional part is added only when its text is non-null, so a button whose text is
        // null is left out even if a listener was passed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // 对话框主体内容，正文
        if (message != null) {
            builder.setMessage(message);
        }
        // 确认
        if (resPositive != null) {
            builder.setPositiveButton(resPositive, listenerPositive);
        }
        // 中立
        if (resNeutral != null) {
            builder.setNeutralButton(resNeutral, listenerNeutral);
        }
        // 取消
        if (resNegative != null) {
            builder.setNegativeButton(resNegative, listenerNegative);
        }

        // With false, neither back press nor touches outside close the dialog, so only its buttons
        // can dismiss it.
        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();
        // A context that is not an Activity has no window token, so the dialog is shown as an
        // application overlay from Android O on and as a system alert before that; the app must
        // hold overlay permission for show() to succeed.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // CancelListener
        dialog.setOnCancelListener(cancelListener);
        // DismissListener
        dialog.setOnDismissListener(dismissListener);
        // ShowListener
        dialog.setOnShowListener(showListener);

        // Listeners were attached before show(), so the show listener fires for this first
        // display.
        dialog.show();

        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String resPositive, DialogInterface.OnClickListener listenerPositive,
                                              String resNegative, DialogInterface.OnClickListener listenerNegative,
                                              boolean cancelable) {
        // Two buttons with caller-chosen cancelability; there is no neutral button and no show,
        // cancel or dismiss listener.
        return showAlertDialog(context, title, message, resPositive, listenerPositive,
                null, null, resNegative, listenerNegative,
                null, cancelable, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String resPositive, DialogInterface.OnClickListener listenerPositive,
                                              String resNegative, DialogInterface.OnClickListener listenerNegative) {
        // Same as the overload above, but always cancelable.
        return showAlertDialog(context, title, message, resPositive, listenerPositive,
                null, null, resNegative, listenerNegative,
                null, true, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              String resPositive, DialogInterface.OnClickListener listenerPositive,
                                              String resNegative, DialogInterface.OnClickListener listenerNegative) {
        // Untitled dialog with positive and negative buttons, always cancelable.
        return showAlertDialog(context, null, message, resPositive, listenerPositive,
                null, null, resNegative, listenerNegative,
                null, true, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              String resPositive) {
        // One button with no listener, so a click only dismisses the dialog, as AlertDialog
        // buttons do after their handler runs.
        return showAlertDialog(context, null, message, resPositive, null,
                null, null, null, null,
                null, true, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              String resPositive,
                                              DialogInterface.OnClickListener listenerPositive,
                                              boolean cancelable) {
        // Single positive button with a listener and caller-chosen cancelability.
        return showAlertDialog(context, null, message, resPositive, listenerPositive,
                null, null, null, null,
                null, cancelable, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              String resPositive,
                                              DialogInterface.OnClickListener listenerPositive,
                                              String resNegative,
                                              DialogInterface.OnClickListener listenerNegative,
                                              boolean cancelable) {
        // Untitled two-button dialog with caller-chosen cancelability.
        return showAlertDialog(context, null, message, resPositive, listenerPositive,
                null, null, resNegative, listenerNegative,
                null, cancelable, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              String resPositive,
                                              DialogInterface.OnClickListener listenerPositive,
                                              boolean cancelable, boolean needCancel) {
        // needCancel adds a negative button with the platform Cancel text and no listener, so it
        // only dismisses the dialog; false leaves the button out.
        return showAlertDialog(context, null, message, resPositive, listenerPositive,
                null, null, needCancel ?context.getString(android.R.string.cancel):null,
                null, null, cancelable, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              DialogInterface.OnClickListener listenerPositive) {
        // The positive text is the platform OK string, and the dialog is always cancelable.
        return showAlertDialog(context, null, message, context.getString(android.R.string.ok), listenerPositive,
                null, null, null, null,
                null, true, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              DialogInterface.OnClickListener listenerPositive,
                                              boolean cancelable,
                                              boolean needCancel) {
        // OK with a listener plus the optional listener-less Cancel button, as in the needCancel
        // overload above.
        return showAlertDialog(context, null, message, context.getString(android.R.string.ok), listenerPositive,
                null, null, needCancel ? context.getString(android.R.string.cancel):null,
                null, null, cancelable, null, null);
    }

    /**
     * 标准进度对话框
     *
     * @param activity       所属 Activity
     * @param cancelListener 取消按钮监听器，为 null 时不显示取消按钮
     * @return 未显示的进度对话框
     */
    public static ProgressDialog createProgressDialog(Activity activity, DialogInterface.OnClickListener cancelListener) {
        // Progress runs from 0 to 100 in a horizontal bar. Back press and outside touches cannot
        // close it, so without a cancelListener only the caller can dismiss it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The Cancel button appears only when a listener is given; clicking it calls the listener
        // and closes the dialog.
        if (cancelListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(android.R.string.cancel),
                    cancelListener);
        }
        // Returned unshown; the caller must call show() and update the progress itself.
        return dialog;
    }
}

/*
 * Shows short toasts in three independent slots (default, centred and top), each keeping its own
 * last toast and last message in static fields. A call cancels the slot's previous toast only when
 * the new message equals the last one, so a repeated message restarts instead of queueing;
 * different messages are shown one after another. All three methods are synchronized on the class,
 * and a null context or an empty message does nothing.
 */
package cn.alnora.basicres.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils2 {

    /**
     * Last toast and last text of the default slot, compared on the next call to decide whether to
     * cancel.
     */
    private static Toast defaultToast;
    private static String defaultMessage;

    /**
     * 普通文字提示
     *
     * @param context 上下文environment
     * @param message 提示文案
     */
    public static synchronized void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (!TextUtils.isEmpty(defaultMessage) && defaultMessage.equals(message) && defaultToast != null) {
            defaultToast.cancel();
        }
        defaultToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        defaultToast.show();
        defaultMessage = message;
    }

    private static Toast centerToast;
    private static String centerMessage;

    /**
     * 中间位置弹框
     *
     * @param context context
     * @param message message
     */
    public static synchronized void showCenterToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (!TextUtils.isEmpty(centerMessage) && centerMessage.equals(message) && centerToast != null) {
            centerToast.cancel();
        }
        centerToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centres the toast with no extra offset; the centred slot is separate from the default
        // slot, so their toasts never cancel each other.
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
        centerMessage = message;
    }


    private static Toast topToast;
    private static String topMessage;

    /**
     * 顶部提示弹窗
     *
     * @param message 提示内容
     */
    public static synchronized void showTopToast(Context context, String message, int top) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (!TextUtils.isEmpty(topMessage) && topMessage.equals(message) && topToast != null) {
            topToast.cancel();
        }
        topToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // top is the vertical offset in pixels from the top edge of the screen.
        topToast.setGravity(Gravity.TOP, 0, top);
        topToast.show();
        topMessage = message;
    }

}

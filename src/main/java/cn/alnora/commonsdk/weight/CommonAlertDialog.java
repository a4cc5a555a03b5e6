/*
 * Shows a confirm/cancel dialog. The constructor sizes its window to the screen width minus 80dp
 * and looks up every view once, so each later setter only changes view state and returns the
 * dialog for chaining. Text setters fill the title, the message or a custom view in the container,
 * and the two button labels. Listener setters only store callbacks, which the button click
 * handlers read at click time, so listeners can be set or replaced at any point before a click.
 * Most public methods are aliases that delegate to a few core setters.
 */
package cn.alnora.commonsdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import com.bilibili.boxing_impl.WindowManagerHelper;

/**
 * 通用弹窗，点击背景处可关闭该弹窗
 */
public class CommonAlertDialog extends Dialog {

    /**
     * The constructor's context is kept because initViews needs it to read the screen width.
     */
    private Context context;
    private TextView titleView, contentView;
    private FrameLayout contentContainer;
    private Button cancelButton, sureButton;
    /**
     * Read only when a button is clicked; when null, the click just dismisses the dialog.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public CommonAlertDialog(@NonNull Context context) {
        super(context, R.style.comm_dialog_style);
        this.context = context;
        // Must run before initViews, because findViewById on a Dialog finds nothing until the
        // content view is set.
        setContentView(R.layout.comm_alert_dialog);
        initViews();
    }

    private void initViews() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int screenWidth = WindowManagerHelper.getScreenWidth(context);
        // Example: a 1080px screen at density 3 gives 1080 - 240 = 840px of width, and setContent
        // later reads this width back.
        lp.width = screenWidth - UiUtils.dpToPx(80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setAttributes(lp);
        // A touch outside the window cancels the dialog without calling cancelListener, because
        // only the cancel button's handler calls it.
        setCanceledOnTouchOutside(true);

        titleView = findViewById(R.id.tv_title);
        // The title stays hidden until setTitleText receives non-empty text.
        titleView.setVisibility(View.GONE);
        contentView = findViewById(R.id.tv_content);
        contentContainer = findViewById(R.id.fl_container);
        cancelButton = findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener((v)->{
            // The dialog is dismissed before the listener runs, so it closes whether or not a
            // listener is set.
            dismiss();
            if(cancelListener != null){
                cancelListener.onClick(v);
            }
        });
        sureButton = findViewById(R.id.bt_confirm);
        sureButton.setOnClickListener((v)->{
            dismiss();
            if(confirmListener != null){
                confirmListener.onClick(v);
            }
        });
    }

    public CommonAlertDialog setTitleText(String title) {
        // Both null and "" hide the title.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    public CommonAlertDialog setContent(String content, boolean isBold) {
        // Null becomes "" so that both setText and measureText receive a string.
        if (content == null) {
            content = "";
        }
        contentView.setText(content);
        // Compares the one-line pixel width of the text with the window width minus 38dp. Example:
        // 840 - 114 = 726px at density 3, so text measuring 500px is centred. Longer text leaves
        // the gravity as it was.
        float len = contentView.getPaint().measureText(content);
        if (len < getWindow().getAttributes().width - UiUtils.dpToPx(38)) {
            contentView.setGravity(Gravity.CENTER);
        }
        if (isBold) {
            contentView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            contentView.setTypeface(Typeface.DEFAULT);
        }
        return this;
    }

    public CommonAlertDialog setBoldContent(String boldContent) {
        return setContent(boldContent, true);
    }

    public CommonAlertDialog appendContent(View view) {
        // Each call adds another child to the container. The text view stays visible unless
        // setCustomView hid it.
        contentContainer.addView(view);
        return this;
    }

    public CommonAlertDialog setConfirmText(String confirmText) {
        // Null falls back to the default string resource. An empty string is shown as it is.
        if (confirmText == null) {
            confirmText = UiUtils.getStringById(R.string.comm_confirm);
        }
        sureButton.setText(confirmText);
        return this;
    }

    public CommonAlertDialog setCancelText(String cancelText) {
        if (cancelText == null) {
            cancelText = UiUtils.getStringById(R.string.comm_cancel);
        }
        cancelButton.setText(cancelText);
        return this;
    }

    public CommonAlertDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public CommonAlertDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public CommonAlertDialog hideCancelButton(){
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    public CommonAlertDialog disableCancel() {
        // Back presses and outside touches no longer close the dialog, but both buttons still
        // dismiss it.
        setCancelable(false);
        return this;
    }

    public CommonAlertDialog setMessage(String message) {
        return setContent(message, false);
    }

    public CommonAlertDialog setMessage(String message, boolean isBold) {
        return setContent(message, isBold);
    }

    public CommonAlertDialog hideTitle() {
        titleView.setVisibility(View.GONE);
        return this;
    }

    /**
     * 用自定义View代替文本内容
     */
    public CommonAlertDialog setCustomView(View view) {
        // The message text is kept but hidden, and the custom view is added below whatever the
        // container already holds.
        contentView.setVisibility(View.GONE);
        return appendContent(view);
    }

    public CommonAlertDialog setPositiveText(String text) {
        return setConfirmText(text);
    }

    public CommonAlertDialog setNegativeText(String text) {
        return setCancelText(text);
    }

    public CommonAlertDialog setPositiveListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
    }

    public CommonAlertDialog setOnPositiveClickListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
    }

    public CommonAlertDialog setOnConfirmListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
    }

    public CommonAlertDialog setNegativeListener(View.OnClickListener listener) {
        return setCancelListener(listener);
    }

    public CommonAlertDialog hideNegativeButton() {
        return hideCancelButton();
    }

    public CommonAlertDialog showNegativeButton() {
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 两个按钮都显示，文案为默认的取消、确定
     */
    public CommonAlertDialog setupButtons() {
        // Passing null makes both setters use their default strings.
        setCancelText(null).setConfirmText(null);
        return showNegativeButton();
    }

    /**
     * 视图在构造时已建好，链式调用到此直接返回自身
     */
    public CommonAlertDialog build() {
        return this;
    }


}

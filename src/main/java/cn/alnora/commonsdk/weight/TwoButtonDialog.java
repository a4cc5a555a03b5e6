/*
 * Dialog with a title, an empty rl_container for caller views and a cancel/confirm button pair.
 * Neither button dismisses the dialog. Each only passes this dialog to its optional
 * ButtonClickListener, so closing is up to the listener. Callers set the title, button text and
 * body through plain setters after construction.
 */
package cn.alnora.commonsdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.alnora.commonsdk.R;

import com.bilibili.boxing_impl.WindowManagerHelper;

/**
 * 对话框，继承Dialog，可根据使用场景修改样式
 * <p>
 * 主要内容需要自行实现
 *
 */
public class TwoButtonDialog extends Dialog {
    private Context context;

    private TextView titleView;
    private RelativeLayout container;
    private Button cancelButton;
    private Button confirmButton;

    private ButtonClickListener confirmListener;
    private ButtonClickListener cancelListener;

    public TwoButtonDialog(@NonNull Context context) {
        // With only a context, both listeners are null and the buttons do nothing.
        this(context, null);
    }

    /**
     * A single listener is taken as the cancel listener. Confirm stays null.
     */
    public TwoButtonDialog(@NonNull Context context, ButtonClickListener cancelListener) {
        this(context, null, cancelListener);
    }

    public TwoButtonDialog(@NonNull Context context, ButtonClickListener confirmListener,
                           ButtonClickListener cancelListener) {
        super(context, R.style.comm_dialog_style);
        this.context = context;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        setContentView(R.layout.comm_dialog);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Four fifths of the screen width in integer pixels. For example, 1080 * 4 / 5 gives
        // 864px.
        layoutParams.width = WindowManagerHelper.getScreenWidth(context) * 4 / 5;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(layoutParams);

        titleView = this.findViewById(R.id.tv_title);
        container = findViewById(R.id.rl_container);
        cancelButton = findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                // The dialog, not the clicked view, is passed on, so the listener can dismiss it.
                // The confirm button works the same way.
                cancelListener.onClick(this);
            }
        });
        confirmButton = findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            }
        });
    }

    public void setTitleBackground(int resId) {
        titleView.setBackgroundResource(resId);
    }

    public void setTitleBackgroundColor(int color) {
        titleView.setBackgroundColor(color);
    }

    /**
     * A String overload beside Dialog.setTitle(CharSequence). Null or empty clears tv_title.
     */
    public void setTitle(String text) {
        text = TextUtils.isEmpty(text) ? "" : text;
        titleView.setText(text);
    }

    public void setDialogTitle(String text) {
        setTitle(text);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setCancelText(String text) {
        // Null or empty becomes "", leaving the button with no label. setConfirmText behaves the
        // same way.
        text = TextUtils.isEmpty(text) ? "" : text;
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        text = TextUtils.isEmpty(text) ? "" : text;
        confirmButton.setText(text);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Appends to a RelativeLayout, so added views with no layout rules stack at its top-left
     * corner.
     */
    public void addContent(View view) {
        container.addView(view);
    }

    /**
     * Same as addContent.
     */
    public void setCustomView(View view) {
        addContent(view);
    }

    public interface ButtonClickListener {
        void onClick(Dialog dialog);
    }
}

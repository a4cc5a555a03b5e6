/*
 * Tip dialog that inflates a fixed layout with an icon, message and confirm button, sizes its
 * window from the screen width, and closes when the button or the area outside is tapped. The
 * setters change the views found at construction and return the dialog.
 */
package cn.alnora.commonsdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import com.bilibili.boxing_impl.WindowManagerHelper;

/**
 * 提示弹窗：图标、提示文字和一个按钮，点击按钮关闭。setter 均返回 this，可链式调用
 */
public class CommonTipDialog extends Dialog {
    /**
     * Kept for the screen width and for the resource lookup in setButton.
     */
    private Context context;
    private ImageView iconView;
    private TextView messageView;
    private TextView button;

    public CommonTipDialog(@NonNull Context context) {
        super(context, R.style.comm_dialog_style);
        this.context = context;
        setContentView(R.layout.comm_tip_dialog);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Same width as the other alerts: the screen less 40dp on each side.
        layoutParams.width = WindowManagerHelper.getScreenWidth(context) - UiUtils.dpToPx(80);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Touching outside closes the dialog as well as the button.
        setCanceledOnTouchOutside(true);

        iconView = findViewById(R.id.iv_icon);
        messageView = findViewById(R.id.tv_message);
        button = findViewById(R.id.bt_confirm);
        // The button only closes the dialog; no click callback is passed to the caller.
        button.setOnClickListener(v -> dismiss());
    }

    public CommonTipDialog setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public CommonTipDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * textColor is a colour resource id, as in ImageAlertDialog.setOneButton.
     */
    public CommonTipDialog setButton(String text, int bgResId, int textColor) {
        button.setText(text);
        button.setBackgroundResource(bgResId);
        // The value is looked up as a resource; a raw colour value that is not a resource id makes
        // the lookup throw.
        button.setTextColor(context.getResources().getColor(textColor));
        return this;
    }
}

/*
 * Loading dialog with its own style whose content is set by init. init must run before setTip,
 * because it is what finds the tip view. showLoading calls show only when the dialog is not
 * already showing, so repeated calls display it once.
 */
package cn.alnora.basicres.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alnora.basicres.R;

/**
 * 加载中对话框：转圈加一行可选提示文字，不可取消。创建后先调用 {@link #init()}。
 */
public class LoadingDialog extends Dialog {
    private TextView tipView;

    public LoadingDialog(Context context) {
        super(context, R.style.base_loading_dialog);
    }

    public LoadingDialog init() {
        setContentView(R.layout.base_dialog_loading);
        tipView = findViewById(R.id.base_tv_loading_tip);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    /**
     * 设置提示文字，为空时隐藏提示
     */
    public void setTip(String tip) {
        tipView.setText(tip);
        // An empty or null tip hides the line, leaving only the spinner.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }
}

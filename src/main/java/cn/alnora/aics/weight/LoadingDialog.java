/*
 * Modal waiting dialog with an optional tip line and a waiting view, sized to the screen width
 * less a margin. Construction sets the content layout, then sizes the window and looks up the two
 * views, so setTipText and showWaiting always find them. The back key and outside touches cannot
 * cancel it; it has to be dismissed from code.
 */
package cn.alnora.aics.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.alnora.aics.R;
import cn.alnora.basicres.utils.DensityUtils;

/**
 * Description: Custom waiting dialog
 *
 */
public class LoadingDialog extends Dialog {

    private TextView tipView;
    private View waitingView;
    private Context context;

    public LoadingDialog(Context context) {
        this(context, R.style.AICSProgressDialog);
    }

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        // setContentView must come first, because the findViewById calls in setupWindow search
        // this content.
        setContentView(R.layout.aics_dialog_waiting);
        setupWindow();
    }

    private LoadingDialog setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width from DensityUtils minus 80 dp converted by DensityUtils,
        // leaving a margin around the dialog; height follows the content.
        lp.width = DensityUtils.getScreenWidth(context)  -  DensityUtils.dpToPx(context, 80f);
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lp);

        tipView = findViewById(R.id.tv_no_logo_tip);
        waitingView = findViewById(R.id.ll_no_logo_waiting);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        return this;
    }

    public void setTipText(String text) {
        // Null or empty text hides the tip line rather than showing a blank one.
        if (TextUtils.isEmpty(text)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(text);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void showWaiting(boolean visible) {
        // Dismissing first makes each call show the dialog anew with the new waiting-view state.
        if (isShowing()) {
            dismiss();
        }

        if (visible) {
            waitingView.setVisibility(View.GONE);
        } else {
            waitingView.setVisibility(View.VISIBLE);
        }
        show();

    }

    /**
     * Passes false, which makes the waiting view visible.
     */
    public void showDefaultWaiting() {
        showWaiting(false);
    }

}

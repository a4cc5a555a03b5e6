/*
 * Builds an image alert dialog through chained setters that each return this. It can show a title,
 * an image, content text, a tip, a clickable extra text, and either a cancel/confirm pair or a
 * single button. The setters change views already created in the constructor, so they may be
 * called in any order before or after show(). Every clickable part dismisses the dialog first and
 * then calls its optional listener, so a listener runs after the dialog is gone.
 */
package cn.alnora.commonsdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import com.bilibili.boxing_impl.WindowManagerHelper;

public class ImageAlertDialog extends Dialog {
    /**
     * Kept for the screen width and for resolving the single button's colour resource.
     */
    private Context context;

    private TextView titleView;
    private TextView contentView;
    private TextView tipView;
    private TextView extraView;
    private ImageView imageView;
    private RelativeLayout doubleLayout;
    private Button cancelButton;
    private Button confirmButton;
    private Button oneButton;

    /**
     * All four listeners may stay null, in which case a click only dismisses.
     */
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private View.OnClickListener oneListener;
    private View.OnClickListener extraListener;

    public ImageAlertDialog(@NonNull Context context) {
        super(context, R.style.comm_dialog_style);
        this.context = context;
        setContentView(R.layout.comm_image_alert_dialog);
        initViews();
    }


    private void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is the screen width less 80dp, and setContentText relies on this value. For
        // example, 1080px less 240px gives 840px.
        layoutParams.width = WindowManagerHelper.getScreenWidth(context) - UiUtils.dpToPx(80);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        tipView = findViewById(R.id.tv_tip);
        extraView = findViewById(R.id.tv_extra);
        imageView = findViewById(R.id.iv);
        doubleLayout = findViewById(R.id.rl_double);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        // dismiss() runs before the listener, so a listener that shows this dialog again still
        // works. The same order holds for the other three click handlers.
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        });
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        oneButton = findViewById(R.id.bt_one);
        oneButton.setOnClickListener(v -> {
            dismiss();
            if (oneListener != null) {
                oneListener.onClick(v);
            }
        });
        extraView.setOnClickListener(v -> {
            dismiss();
            if (extraListener != null) {
                extraListener.onClick(v);
            }
        });
    }

    /**
     * This takes a String, so it is an overload beside Dialog.setTitle(CharSequence) and does not
     * replace it. A non-String CharSequence goes to the window title instead of tv_title.
     */
    public ImageAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ImageAlertDialog setContentText(String text) {
        // Null becomes an empty string, which measures 0 wide and so is always centred.
        text = text == null ? "" : text;
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
        // Centres the text only when it fits on one line, meaning narrower than the dialog width
        // less 38dp. With an 840px dialog and 114px for 38dp, a 600px line is centred and an 800px
        // line keeps its layout gravity. Once centred, a later call never reverts the gravity.
        if (contentView.getPaint().measureText(text) < getWindow().getAttributes().width - UiUtils.dpToPx(38)) {
            contentView.setGravity(Gravity.CENTER);
        }
        return this;
    }

    public ImageAlertDialog setTip(@NonNull String tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        return this;
    }

    public ImageAlertDialog setExtraText(@NonNull String extra) {
        extraView.setText(extra);
        extraView.setVisibility(View.VISIBLE);
        return this;
    }

    public ImageAlertDialog setContentCenter() {
        contentView.setGravity(Gravity.CENTER);
        return this;
    }

    public ImageAlertDialog setCancelText(String text) {
        // Null falls back to the shared cancel string resource. setConfirmText does the same with
        // its confirm string.
        text = text == null ? UiUtils.getStringById(R.string.comm_cancel) : text;
        cancelButton.setText(text);
        return this;
    }

    public ImageAlertDialog setConfirmText(String text) {
        text = text == null ? UiUtils.getStringById(R.string.comm_confirm) : text;
        confirmButton.setText(text);
        return this;
    }

    /**
     * With cancelable false, back and outside touches no longer close the dialog. Only the buttons
     * and extra text still dismiss it.
     */
    public ImageAlertDialog setNotCancelable() {
        setCancelable(false);
        return this;
    }

    /**
     * Switches to single-button mode by hiding the two-button row. textColor is a colour resource
     * id resolved through the context, not a raw ARGB value.
     */
    public ImageAlertDialog setOneButton(@NonNull String text, int bgResId, int textColor) {
        doubleLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        oneButton.setText(text);
        oneButton.setBackgroundResource(bgResId);
        oneButton.setTextColor(context.getResources().getColor(textColor));

        return this;
    }

    /**
     * Same switch as setOneButton, but it keeps the layout's background and text colour.
     */
    public ImageAlertDialog showOneButton(@NonNull String text) {
        doubleLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        oneButton.setText(text);
        return this;
    }

    public ImageAlertDialog setImageResource(@NonNull int imgId) {
        imageView.setImageResource(imgId);
        return this;
    }

    public ImageAlertDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ImageAlertDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public ImageAlertDialog setOneListener(View.OnClickListener oneListener) {
        this.oneListener = oneListener;
        return this;
    }

    public ImageAlertDialog setExtraListener(View.OnClickListener l) {
        this.extraListener = l;
        return this;
    }
}

/*
 * Wraps a CommonImageAuthCodeView in a cancelable dialog for entering an image captcha. Submit
 * reads both the typed text and the encoded captcha from that view. It passes them to the
 * SendListener only when both are non-empty; otherwise it shows an error toast. The same listener
 * is also handed to the view, which can then call it too, for example through onRefresh.
 */
package cn.alnora.commonsdk.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.entity.ImageAuthCode;

import com.bytedance.applog.q.a_2;

public class ImageAuthCodeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CommonImageAuthCodeView authCodeView;
    private SendListener sendListener;
    private View contentView;

    public ImageAuthCodeDialog(Context context) {
        this(context, R.style.comm_custom_dialog);
    }

    public ImageAuthCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's root size attributes are not applied, and
        // this view becomes the dialog's content.
        contentView = inflater.inflate(R.layout.comm_dialog_image_auth_code, null);
        authCodeView = contentView.findViewById(R.id.iac_auth_code);
        TextView sendCodeView = contentView.findViewById(R.id.tv_submit);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(contentView);
        sendCodeView.setOnClickListener(this);
    }

    public void refreshCode() {
        authCodeView.refresh();
    }

    /**
     * Any showing instance is dismissed first. The dialog is only shown when the context is an
     * Activity that is not finishing, and a fresh code is loaded just before show(). A
     * non-Activity context means the dialog is never shown.
     */
    public void safeShow() {
        if (isShowing()) {
            dismiss();
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            authCodeView.refresh();
            show();
        }
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        String nativeCaptcha = authCodeView.getText();
        String encodeCaptha = authCodeView.getEncodeCaptha();
        // A missing typed code or encoded captcha counts as an error. A null sendListener makes a
        // valid submit do nothing.
        if (TextUtils.isEmpty(nativeCaptcha) || TextUtils.isEmpty(encodeCaptha)) {
            UiUtils.showToastOnMainThread(getContext().getString(R.string.comm_error_code));
        } else {
            if (sendListener != null) {
                sendListener.onSend(nativeCaptcha, encodeCaptha);
            }
        }
    }

    /**
     * One listener goes to two places: the captcha view and this dialog's submit button.
     */
    public void setOnSendClickListener(SendListener sendListener) {
        authCodeView.setOnSendClickListener(sendListener);
        this.sendListener = sendListener;
    }

    public void setAuthCode(ImageAuthCode authCode) {
        authCodeView.setImageAuthCode(authCode);
    }

    public interface SendListener {
        void onSend(String nativeCaptcha, String encodeCaptcha);

        void onRefresh();
    }
}

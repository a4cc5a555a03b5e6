/*
 * Compound view showing an image captcha next to an input field. Tapping the image area or the
 * refresh icon clears the input, shows the loading bar and calls SendListener.onRefresh(). The
 * caller answers with setImageAuthCode(), which decodes the Base64 image and loads it with Glide.
 * The loading bar's visibility also serves as the guard against a second refresh while one is
 * pending. Each text change is forwarded to AuthCodeInputListener.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.entity.ImageAuthCode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bytedance.applog.q.a_2;

public class CommonImageAuthCodeView extends FrameLayout implements View.OnClickListener, TextWatcher {

  private Context context;
  private FrameLayout codeContainer;
  private EditText codeInput;
  private ImageView codeImage;
  private ProgressBar loadingBar;
  private ImageView refreshButton;

  /**
   * Null until setImageAuthCode() supplies a captcha, and again after it is given null.
   */
  private ImageAuthCode authCode;

  private ImageAuthCodeDialog.SendListener authCodeSendListener;
  private AuthCodeInputListener textChangeListener;

  public CommonImageAuthCodeView(Context context) {
    this(context, null);
  }

  public CommonImageAuthCodeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CommonImageAuthCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context, attrs, defStyleAttr);
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr) {
    this.context = context;

    // Inflated directly into this FrameLayout, so the ids below are looked up among its children.
    View view = LayoutInflater.from(context).inflate(R.layout.comm_view_image_auth_code, this);
    codeContainer = view.findViewById(R.id.fl_auth_code_container);
    codeInput= view.findViewById(R.id.et_auth_code);
    codeImage = view.findViewById(R.id.iv_auth_code_image);
    loadingBar = view.findViewById(R.id.pb_code_loading);
    refreshButton = view.findViewById(R.id.iv_auth_code_refresh);

    codeContainer.setOnClickListener(this);
    refreshButton.setOnClickListener(this);

    // Starts hidden; otherwise the guard in refresh() would block the first refresh.
    loadingBar.setVisibility(View.GONE);
    codeInput.addTextChangedListener(this);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // The listener receives the full untrimmed text after every edit, including the clearing done
    // by refresh().
    if (null != textChangeListener) {
      textChangeListener.onInput(s.toString());
    }
  }

  /**
   * Returns "" when no captcha is loaded.
   */
  public String getEncodeCaptha() {
    // 安全起见
    if (null == authCode) {
      return "";
    }

    return authCode.encodeCaptha;
  }

  public String getText() {
    // Leading and trailing spaces are dropped, unlike the text passed to the input listener.
    return codeInput.getText().toString().trim();
  }

  @Override
  public void onClick(View v) {
    a_2.a(v);
    int id = v.getId();
    // Both the container and the refresh icon trigger the same refresh.
    if (id == R.id.fl_auth_code_container || id == R.id.iv_auth_code_refresh) {
      refresh();
    }
  }

  public void setImageAuthCode(ImageAuthCode authCode) {
    this.authCode = authCode;
    // Hiding the bar in both branches re-enables refresh() whether or not a captcha arrived.
    loadingBar.setVisibility(View.GONE);
    if (null != authCode) {
      // The decoded bytes go straight to Glide, with the default image shown until loading
      // finishes.
      byte[] code = Base64.decode(authCode.image, Base64.NO_WRAP);

      ((RequestBuilder) Glide.with(context).load(code).placeholder(R.drawable.comm_bg_check_code_default)).into(codeImage);
    } else {
      // On failure the refresh icon returns so the user can retry; after a success it stays
      // hidden, as refresh() left it.
      refreshButton.setVisibility(View.VISIBLE);
      loadingBar.setVisibility(View.GONE);
    }
  }

  public void refresh(){
    // Ignores taps while a request is pending.
    if (loadingBar.getVisibility() == View.VISIBLE) {
      return;
    }

    codeInput.setText("");
    codeImage.setImageResource(R.drawable.comm_bg_check_code_default);
    loadingBar.setVisibility(View.VISIBLE);
    refreshButton.setVisibility(View.GONE);

    if (null != authCodeSendListener) {
      authCodeSendListener.onRefresh();
    }
  }

  public void setOnEditTextChangListener(AuthCodeInputListener textChangeListener) {
    this.textChangeListener = textChangeListener;
  }

  public void setOnSendClickListener(ImageAuthCodeDialog.SendListener listener) {
    this.authCodeSendListener= listener;
  }

  public interface AuthCodeInputListener {
    void onInput(String code);
  }
}

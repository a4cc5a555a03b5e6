/*
 * Shows an image check code obtained through UnusualInterceptorViewModel, lets the user type and
 * submit an answer, and closes only when the check succeeds. onCreate derives baseUrl from the
 * redirect address in the x-uni-cap-u extra and requests the first image. It then observes two
 * results: image bytes are drawn into ivSafeCheck, and a check result either finishes the screen
 * or shows the server message and fetches a new image. Editing the input hides the previous result
 * marks.
 */
package cn.alnora.course.study.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.NetworkUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.mvvm.viewmodel.UnusualInterceptorViewModel;

import com.bytedance.applog.q.a_2;

public class UnusualInterceptorActivity extends BaseAppCompatActivity<UnusualInterceptorViewModel> implements View.OnClickListener {

    private ImageView ivSafeCheck;
    private ImageView ivCodeRefresh;
    private ImageView ivCodeError;
    private ImageView ivCodeRight;
    private TextView tvSubmit;
    private TextView tvCheckError;
    private EditText etInput;

    /**
     * Both are filled by parseRedirectUrl in onCreate; baseUrl keeps only the scheme, host and
     * port of redirectUrl.
     */
    private String baseUrl = "";
    private String redirectUrl = "";
    private static final String TAG31 = UnusualInterceptorActivity.class.getSimpleName();

    /**
     * Left empty, so the back key does not close the screen; the only finish call is in the
     * check-result observer, after a success.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView() {
        ivSafeCheck = findViewById(R.id.iv_safe_check);
        ivCodeRefresh = findViewById(R.id.iv_code_refresh);
        ivCodeError = findViewById(R.id.iv_code_error);
        ivCodeRight = findViewById(R.id.iv_code_right);
        tvSubmit = findViewById(R.id.tv_submit);
        tvCheckError = findViewById(R.id.tv_check_error);
        etInput = findViewById(R.id.et_input);

        tvSubmit.setOnClickListener(this);
        ivCodeRefresh.setOnClickListener(this);
        // Any edit hides the right and error marks and the error text from the last check.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivCodeError.setVisibility(View.INVISIBLE);
                ivCodeRight.setVisibility(View.INVISIBLE);
                tvCheckError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void parseRedirectUrl() {
        redirectUrl = getIntent().getStringExtra("x-uni-cap-u");
        Uri redirectUri = Uri.parse(redirectUrl);
        String scheme = redirectUri.getScheme();
        String host = redirectUri.getHost();
        int port = redirectUri.getPort();
        if (port > 0) {
            baseUrl = scheme + "://" + host + ":" + port;
        } else {
            baseUrl = scheme + "://" + host;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onClick(View v) {
        a_2.a(v);
        int viewId = v.getId();
        if (viewId == R.id.iv_code_refresh) {
            // Both branches pass R.id.tv_submit to isFastClick, so refresh and submit query the
            // same key.
            if (!ClickUtils.isFastClick(R.id.tv_submit)) {
                ivCodeError.setVisibility(View.INVISIBLE);
                ivCodeRight.setVisibility(View.INVISIBLE);
                tvCheckError.setVisibility(View.INVISIBLE);
                requestCode(true);
            }
        } else if (viewId == R.id.tv_submit) {
            if (!ClickUtils.isFastClick(R.id.tv_submit)) {
                // Checks run in order, each showing a toast and stopping: empty, then longer than
                // 10 characters after trimming (e.g. 11 digits), then no network.
                String text = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    UiUtils.showToastOnMainThread(getString(R.string.comm_check_error_tip));
                    return;
                }
                if (text.length() > 10) {
                    UiUtils.showToastOnMainThread(getString(R.string.comm_input_format_error_tip));
                    return;
                }
                if (!NetworkUtils.isConnected()) {
                    UiUtils.showToastOnMainThread(getString(R.string.global_network_not_available));
                    return;
                }
                submitCode(text);
            }
        }
    }

    /**
     * The view model receives the origin, not the full redirect address, together with the typed
     * code.
     */
    private void submitCode(String code) {
        viewModel.submitCheck(baseUrl, code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * parseRedirectUrl must come before requestCode, which uses redirectUrl and baseUrl, and
     * initView must come before the observers, which touch the views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cors_activity_unusual_interceptor);
        parseRedirectUrl();
        initView();
        requestCode(true);
        viewModel.getFileResult().observe(this, fileEvent -> {
            // 2: request succeeded
            if (fileEvent.type == 2) {
                // The payload is taken as raw image bytes; null leaves the current image or
                // placeholder in place.
                byte[] data = (byte[]) fileEvent.data;
                if (data == null) {
                    return;
                }
                GlideRequestBuilder builder = GlideRequestBuilder.builder()
                        .data(data)
                        .placeholder(R.drawable.comm_bg_check_code_default)
                        .imageView(ivSafeCheck)
                        .build();
                ImageLoader.getInstance().loadImage(this, builder);
            }
        });
        viewModel.getCheckResult().observe(this, event -> {
            // Any type other than 2 shows the server text from event.data and fetches a fresh
            // code.
            if (event.type == 2) {
                finish();
            } else {
                // Unlike the first load and a manual refresh, the new image after a failed check
                // is requested with enableReset false.
                updateErrorViews(false);
                tvCheckError.setText((String) event.data);
                requestCode(false);
            }
        });
    }

    @Override
    protected UnusualInterceptorViewModel createViewModel() {
        return new ViewModelProvider(this).get(UnusualInterceptorViewModel.class);
    }

    /**
     * true shows only the right mark; false shows the error mark and text and hides the right
     * mark.
     */
    private void updateErrorViews(boolean correct) {
        if (correct) {
            ivCodeError.setVisibility(View.INVISIBLE);
            tvCheckError.setVisibility(View.INVISIBLE);
            ivCodeRight.setVisibility(View.VISIBLE);
        } else {
            ivCodeError.setVisibility(View.VISIBLE);
            tvCheckError.setVisibility(View.VISIBLE);
            ivCodeRight.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * 拉取验证码
     */
    private void requestCode(boolean enableReset) {
        // The image comes back through getFileResult, which onCreate observes.
        viewModel.downloadFile(redirectUrl, baseUrl, enableReset);
    }
}

/*
 * Shows one web page in a WebView under a title bar, with a load progress bar and a retry panel.
 * onCreate reads the url and title extras, inflates the layout, and then bindViews configures the
 * WebView, installs its clients and starts the first load. Page callbacks all go through
 * updateViewState, which turns loading and error flags into visibility for the progress bar, retry
 * text and retry container. The hasError field carries an error from the error callback to the
 * later finish callback. Links on the same host as the starting url stay in the WebView; other
 * links open through an external ACTION_VIEW intent.
 */
package cn.alnora.aics.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alnora.aics.R;
import cn.alnora.aics.component.AICSComponent;
import cn.alnora.aics.config.AICSComponentJs;
import cn.alnora.aics.config.AICSConfig;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.StatusBarUtils;

public class AICSWebViewActivity extends Activity {

    private FrameLayout retryContainer;
    private TextView titleText;
    private TextView retryText;
    private WebView webView;
    private View backButton;
    private static final String TAG = AICSWebViewActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private String url;
    private String title;
    private FrameLayout webViewContainer;
    //标识当前view 默认展示没有错误
    private boolean hasError;

    private String extraValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag needs API 23, so the flag and the transparent status bar
        // colour are only applied from Android M upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Must run before createContentView, because bindViews loads url right away and would
        // otherwise load null.
        readIntentExtras(savedInstanceState);
        View contentView = createContentView();
        setContentView(contentView);
        StatusBarUtils.setTranslucent(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, " keyCode : " + keyCode);
        // Back first walks the WebView history; the default handling, which usually finishes the
        // activity, only runs once there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers acts on the JavaScript timers of every WebView in the process, not just
        // this one.
        webView.resumeTimers();
    }

    private void applyDebugSetting() {
        // A missing config counts as non-debug, so debugging stays off.
        AICSConfig config = AICSComponent.getConfig();
        if (config != null && config.debug) {
            setWebDebugging(true);
        } else {
            setWebDebugging(false);
        }
    }

    /**
     * savedInstanceState is not read, so url and title always come from the launching intent,
     * including after recreation.
     */
    protected void readIntentExtras(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");
    }


    protected View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.aics_activity_web_view, null);
        bindViews(view);
        return view;
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void bindViews(View view) {
        webViewContainer = view.findViewById(R.id.fl_web_view_container);
        retryContainer = view.findViewById(R.id.fl_retry_container);
        backButton = view.findViewById(R.id.iv_back);
        titleText = view.findViewById(R.id.tv_title);
        progressBar = view.findViewById(R.id.pb_load);
        retryText = view.findViewById(R.id.tv_retry_load);
        webView = view.findViewById(R.id.web_view);
        String retryTips = getString(R.string.aics_web_view_loading_retry);
        SpannableString spannableString = new SpannableString(retryTips);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
                this, R.style.aics_retry_text_color);
        // The span starts at index 5, so the first five characters keep the default style and the
        // rest use aics_retry_text_color. For a 12-character string, characters 5 to 11 are
        // styled. The retry string needs at least five characters for this call to accept the
        // range.
        spannableString.setSpan(textAppearanceSpan, 5, retryTips.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryText.setText(spannableString, TextView.BufferType.SPANNABLE);

        // Passing true also clears disk files, so each opening fetches the page fresh.
        webView.clearCache(true);
        webView.refreshDrawableState();
        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        applyDebugSetting();
        // Exposes an AICSComponentJs instance to page scripts as the global AICSComponent. It is
        // added before loadUrl so the first page can already see it.
        webView.addJavascriptInterface(new AICSComponentJs(this),  "AICSComponent");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, " on page progress : " + newProgress);
                // newProgress runs from 0 to 100 and drives the bar directly.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, " on page finish: ");
                // Passing the current hasError back keeps the retry panel showing when an error
                // was reported earlier in the same load. Otherwise every overlay is hidden.
                updateViewState(false, hasError);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, " on error 6.0 blow: ");
                // Forces the error state, so the retry text and container appear and the progress
                // bar hides.
                updateViewState(false, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts are compared ignoring case. With a starting url on a.example.com, a link
                // to A.example.com/y stays in the WebView and one to b.example.com goes external.
                // Returning true in both branches means the WebView never loads on its own;
                // same-host pages load only through the explicit loadUrl.
                if (isSameHost(url)) {
                    view.loadUrl(url);
                } else {
                    DensityUtils.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error and shows the progress bar inside the retry container, then
                // reloads the starting url rather than the page that failed.
                updateViewState(true, false);
                webView.loadUrl(url);
            }
        });

        Log.d(TAG, " url : " + url);
        webView.loadUrl(url);
    }


    private boolean isSameHost(String target) {
        String host = Uri.parse(url).getHost();
        // If either url has no host, the result is false, so the link is treated as external.
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /**
     * The error flag takes priority over loadStates. An error shows the retry text and container,
     * loading shows the container with only the progress bar, and neither flag hides everything.
     * Every call also stores errorStates in hasError.
     */
    private void updateViewState(boolean loadStates, boolean errorStates) {
        hasError = errorStates;
        if (errorStates) {
            progressBar.setVisibility(View.INVISIBLE);
            retryText.setVisibility(View.VISIBLE);
            retryContainer.setVisibility(View.VISIBLE);
        } else {
            if (loadStates) {
                progressBar.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.GONE);
                retryContainer.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                retryText.setVisibility(View.GONE);
                retryContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setWebDebugging(boolean enable) {
        try {
            // This is a static setting and affects every WebView in the app; an
            // IllegalArgumentException is only logged.
            WebView.setWebContentsDebuggingEnabled(enable);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}

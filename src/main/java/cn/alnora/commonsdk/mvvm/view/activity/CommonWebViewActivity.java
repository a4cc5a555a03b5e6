/*
 * Shows a web page in a WebView, taking the address and an optional title from the launching
 * intent's extras. checkInitBundle stores both and reports whether a url is present, and
 * createContentView2 inflates the layout and hands it to initWebView, which loads the stored url,
 * so that field must be set first. The chrome client drives a progress bar and supplies the page
 * title when none was passed. The view client sends tel: links to an ACTION_VIEW intent and swaps
 * in a retry view on load errors. Back walks the page history before leaving, and onDestroy
 * detaches and destroys the WebView.
 */
package cn.alnora.commonsdk.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.view.LoadingFailView;
import cn.alnora.commonsdk.R;

import com.bytedance.applog.q.a_2;

public class CommonWebViewActivity extends BaseActivity<BaseViewModel> {
    private static final String TAG = CommonWebViewActivity.class.getSimpleName();
    private FrameLayout webViewContainer;
    private LoadingFailView loadFailView;

    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private String title;

    /**
     * Builds the fail view on the first error and adds it over the container; later errors reuse
     * that same view, and every call shows it.
     */
    private void showLoadFailView() {
        if (loadFailView == null) {
            loadFailView = new LoadingFailView(this);
            loadFailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webViewContainer.addView(loadFailView);
            //点击重试
            loadFailView.setReloadOperate(() -> {
                loadFailView.hide();
                webView.loadUrl(url);
                webView.postDelayed(() -> webView.clearHistory(), 500);
            });
        }

        loadFailView.show();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(View convertView) {
        webViewContainer = convertView.findViewById(R.id.fl_web_view_container);
        progressBar = convertView.findViewById(R.id.pb_load);

        webView = convertView.findViewById(R.id.web_view);
        // Cache is cleared on every open, so pages are fetched again rather than served from a
        // prior visit.
        webView.clearCache(true);
        webView.refreshDrawableState();

        WebSettings webSettings = webView.getSettings();
        //1.设置图片自适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //2.支持放大缩小，支持手势
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //3.支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //4.设置默认文本编码 utf-8
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if it was hidden, so each
                // new navigation brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title passed in the intent wins; the page's own title is used only when none
                // was given.
                if (TextUtils.isEmpty(CommonWebViewActivity.this.title)) {
                    setCenterTitle(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView hwebView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(hwebView, errorCode, description, failingUrl);
                LogUtils.verboseWithTag(TAG, " on error 6.0 blow: ");
                // Replaces the broken page with a blank one before showing the fail view on top.
                hwebView.loadUrl("about:blank");
                showLoadFailView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView hwebView, String url) {
                // A tel: link goes out as an ACTION_VIEW intent; every other url is loaded in this
                // same WebView. Returning true in both cases means the WebView does not navigate
                // on its own.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    DensityUtils.startActivitySafely(intent);
                } else {
                    hwebView.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView hwebView, String url) {
                a_2.a(this, hwebView, url);
                super.onPageFinished(hwebView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                a_2.a(this, webView, url, bitmap);
                super.onPageStarted(webView, url, bitmap);
            }

        });

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips cleanup when the view was never set up. The WebView is taken out of
        // its parent before it is destroyed, and the field is then nulled.
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; only when no history is left does it set
        // RESULT_OK and fall through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        setResult(Activity.RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timers are resumed every time the activity returns to the front.
        webView.resumeTimers();
    }

    @Override
    protected View createContentView2() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.comm_activity_web_view, null);
        initWebView(contentView);
        return contentView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        //接收页面传过来的信息
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        }
        // True only when a non-empty url extra was passed.
        return !TextUtils.isEmpty(url);
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

}

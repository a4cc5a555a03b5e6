/*
 * Shows one URL, passed in the arguments, in a WebView with zoom turned off, and sizes its
 * container to the loaded page's height. newInstance stores the URL under "webview_url", and
 * onCreateView reads it back before initWebView configures the view and loads it. The chrome
 * client drives the progress bar and the resizing. The view client opens tel: links through
 * another activity, keeps every other link inside the view, and replaces a failed load with
 * about:blank and a reload overlay. No cookies are set and no back handling is added here.
 */
package cn.alnora.commonsdk.mvvm.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseAppCompatFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.view.LoadingFailView;
import cn.alnora.commonsdk.R;

import org.apache.cordova.LOG;

public class CommonWebViewFragment extends BaseAppCompatFragment {

    private static final String TAG26 = CommonWebViewFragment.class.getSimpleName();
    /**
     * Read in onCreateView and loaded both at start and from the reload overlay.
     */
    private String url;

    private FrameLayout webContainer;
    private ProgressBar progressBar;
    private WebView webView;

    private LoadingFailView loadingFailView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the argument bundle that newInstance builds; the key must match.
        url = getArguments().getString("webview_url");
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.comm_fragment_web_view, null);
        // Turns debugging off for every WebView in the process before this one is configured.
        disableWebDebugging();
        initWebView(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(), and the field is nulled so a
        // repeat call does nothing.
        if (null != webView) {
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
    public void onResume() {
        super.onResume();
        // Resumes JavaScript timers for all WebViews in the process, not just this one.
        webView.resumeTimers();
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    private void disableWebDebugging() {
        setWebContentsDebugging(false);
    }

    private void showLoadingFail() {
        // The overlay is built once and added above the WebView in webContainer. Reload hides it,
        // loads url again, and clears history 500 ms later so the blank error page cannot be
        // reached with back.
        if (loadingFailView == null) {
            loadingFailView = new LoadingFailView(getContext());
            loadingFailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webContainer.addView(loadingFailView);
            loadingFailView.setReloadOperate(() -> {
                loadingFailView.hide();
                webView.loadUrl(url);
                webView.postDelayed(() -> webView.clearHistory(), 500);
            });
        }
        loadingFailView.show();
    }

    /**
     * 初始化webview
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(View rootView) {
        webContainer = rootView.findViewById(R.id.fl_web_view_container);
        progressBar = rootView.findViewById(R.id.pb_load);
        webView = rootView.findViewById(R.id.web_view);

        //清除缓存
        webView.clearCache(true);
        webView.refreshDrawableState();

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);                          //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);                     // 缩放至屏幕的大小
        settings.setSupportZoom(false);                              //不支持缩放
        settings.setBuiltInZoomControls(false);                      //不使用内置的缩放控件
        settings.setDisplayZoomControls(false);                      //隐藏原生的缩放控件
        settings.setJavaScriptEnabled(true);                        //支持js
        settings.setDomStorageEnabled(true);                        //支持Dom
        settings.setDefaultTextEncodingName("utf-8");                //设置编码
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    // Once loading completes, the container's height is set to the page's content
                    // height from getContentHeight(), converted to screen pixels. The blank error
                    // page keeps the current height so the reload overlay stays visible.
                    if (!"about:blank".equals(view.getUrl())) {
                        ViewGroup.LayoutParams lp = webContainer.getLayoutParams();
                        // Example: a content height of 600 at a display density of 3.0 sets the
                        // container to 1800 pixels.
                        lp.height = (int) (view.getContentHeight() * view.getResources().getDisplayMetrics().density);
                        webContainer.setLayoutParams(lp);
                    }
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
                // Only the default behaviour runs here; the page title is not shown anywhere.
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading about:blank hides the built-in error page; the progress callback then
                // leaves the container height unchanged for that page.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.verboseWithTag(TAG26, " on error 6.0 blow: ");
                view.loadUrl("about:blank");
                showLoadingFail();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (s.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    DensityUtils.startActivitySafely(intent);
                    return true;
                } else {
                    webView.loadUrl(s);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                com.bytedance.applog.q.a_2.a(this, view, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                com.bytedance.applog.q.a_2.a(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
        });

        // Nothing is set up before this load except the settings and the two clients.
        webView.loadUrl(url);
    }

    private void setWebContentsDebugging(boolean isDebugEnable) {
        // The call exists only from API 19 and affects the whole process; an
        // IllegalArgumentException is logged and dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(isDebugEnable);
            } catch (IllegalArgumentException e) {
                LOG.d(TAG26, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
                e.printStackTrace();
            }

        }
    }

    /**
     * The URL is stored under the key that onCreateView reads back.
     */
    public static CommonWebViewFragment newInstance(String url) {
        CommonWebViewFragment fragment = new CommonWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("webview_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }
}

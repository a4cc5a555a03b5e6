/*
 * Displays one web page, given by the "webview_url" extra, in a WebView with a load progress bar,
 * zoom and JavaScript enabled. checkInitBundle reads the URL and an optional title from the
 * intent, and createContentView2 inflates the layout and calls initWebView, which configures the
 * view and loads the stored URL. The title from the intent takes priority over the page's own
 * title. The Back key first walks back through the WebView history, and onDestroy detaches and
 * destroys the WebView.
 */
package cn.alnora.course.study.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.view.LoadingFailView;
import cn.alnora.commonsdk.R;

import com.bytedance.applog.q.a_2;

public class YoukuWebViewActivity extends BaseActivity<BaseViewModel> {
    private static final String TAG =  YoukuWebViewActivity.class.getSimpleName();

    private LoadingFailView loadingFailView;

    private FrameLayout container;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private String title;

    private void showErrorView(){
        if(null == loadingFailView){
            loadingFailView = new LoadingFailView(this);
            loadingFailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(loadingFailView );

            loadingFailView.setReloadOperate(() -> {
                loadingFailView.hide();

                webView.loadUrl(url);
                //此处触发刷新时,会又产派生一个请求记录,
                //追加清楚历史,将该请求从历史记录中删除.
                webView.postDelayed(() -> webView.clearHistory(),500);
            });
        }


        loadingFailView.show();


    }



    /**
     * Clears the cache, turns on wide viewport, overview mode, pinch zoom with the on-screen
     * buttons hidden, JavaScript and DOM storage, then loads the URL read in checkInitBundle.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(View view) {

            container = view.findViewById(R.id.fl_web_view_container);
            progressBar = view.findViewById(R.id.pb_load);
            webView = view.findViewById(R.id.web_view);

            webView.clearCache(true);//清除cach
            webView.refreshDrawableState();
            WebSettings webSettings = webView.getSettings();
            //设置布局
            webSettings.setUseWideViewPort(true);
            //满屏显示
            webSettings.setLoadWithOverviewMode(true);
            // 是否支持放大缩小
            webSettings.setSupportZoom(true);
            // 隐藏缩放按钮
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            //设置js
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webView.setWebChromeClient(new WebChromeClient() {
                //加载进度
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar hides when loading reaches 100 and is shown again when a later load
                    // reports a lower value.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if(progressBar.getVisibility() == View.GONE){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }

                    super.onProgressChanged(view, newProgress);
                }

                    @Override
                    public void onReceivedTitle(WebView view, String tittle) {
                        super.onReceivedTitle(view,tittle);
                        // The page title is used only when the intent supplied no title, so an
                        // explicit title is never overwritten.
                        if(TextUtils.isEmpty(title)){
                            setCenterTitle(tittle);
                        }
                    }


                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(
                            WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        LogUtils.verboseWithTag(TAG, " on error 6.0 blow: ");
                    }


                    @Override
                    public void onPageFinished(WebView view, String url) {
                        a_2.a(this, view, url);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        a_2.a(this, view, url, favicon);
                        super.onPageStarted(view, url, favicon);
                    }

                });


            webView.loadUrl(url);

        }





    @Override
    protected boolean checkInitBundle(Bundle bundle) {

        // Both values come straight from the intent extras; the Bundle argument is not read.
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");

        if(!TextUtils.isEmpty(title)){
            setCenterTitle(title);
        }

        // A null or empty URL makes this return false; any other URL returns true.
        if(TextUtils.isEmpty(url)){
            return false;
        }
        return true;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent and its history and cache are cleared before
        // destroy(), and the field is set to null afterwards.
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
        // Back navigates inside the page history while possible; otherwise the result is set to
        // RESULT_OK and the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are resumed every time the activity returns to the foreground.
        webView.resumeTimers();
    }

    @Override
    protected View createContentView2() {

        // The layout is inflated with no parent, and the view is returned for the base class to
        // use as the content view.
        View view = LayoutInflater.from(this).inflate(R.layout.comm_activity_web_view,null);
        initWebView(view);
        return view;
    }




}

/*
 * Shows a user's report page inside a WebView and handles its cookies, progress, title, errors and
 * back navigation. buildReportUrl turns the ReportIntent from the arguments and the signed-in
 * user's role into the page address, and sets baseUrl. initWebView configures the view, writes the
 * session cookies for baseUrl through syncCookies, then loads reportUrl. The chrome client drives
 * the progress bar and the title. The view client sends tel: links to another activity, keeps
 * every other link inside the view, and replaces a failed load with a blank page and a reload
 * overlay. Both the back key and the left bar button step back through the web history before they
 * leave the screen.
 */
package cn.alnora.commonsdk.mvvm.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.view.LoadingFailView;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.ApiEndpoints;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.intent.ReportIntent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.router.RouterPaths;
import cn.alnora.commonsdk.utils.PreferenceUtils;

import com.xiaojinzi.component.impl.Router;

import org.apache.cordova.LOG;

// 报告页
public class CommonReportWebViewFragment extends BaseFragment {

    /**
     * Holds the WebView and, after the first load error, the LoadingFailView overlay stacked on
     * top of it.
     */
    private FrameLayout flContainer;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Written by buildReportUrl and used by syncCookies as the URL the cookies are set for.
     */
    private String baseUrl;
    /**
     * The report address is baseUrl + REPORT_PATH, an optional classId query, and then one of the
     * two hash routes chosen by role.
     */
    public static final String REPORT_PATH = "/v2/report/";
    public static final String TEACHER_ABILITY_HASH = "#/teacher/report/ability";
    public static final String STUDENT_ABILITY_HASH = "#/student/report/home/ability";

    public static final String TAG25 = CommonReportWebViewFragment.class.getSimpleName();

    private ReportIntent reportIntent;
    private LoadingFailView loadingFailView;
    /**
     * Loaded at start and again on reload; null when buildReportUrl finds no intent or no user
     * info.
     */
    private String reportUrl;

    /**
     * When this is non-empty, titles reported by the page are ignored in onReceivedTitle.
     */
    private String title;

    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        // The key matches launch and newInstance; the intent must be present because its fields
        // are read right below.
        reportIntent = (ReportIntent) getArguments().getSerializable("extra_data_1");
        reportUrl = buildReportUrl(reportIntent);
        title = reportIntent.title;
        // Teachers never get a title set from here or from onReceivedTitle.
        if(!TextUtils.isEmpty(title) && !UserSession.isTeacher()) {
            setTitle(title);
        }

        // A report opened for a class turns the fragment's bars off through the base class.
        if (!TextUtils.isEmpty(reportIntent.classId)) {
            setBarsEnabled(false, false);
        }
    }

    @Override
    protected void onLeftClick(View view) {
        // Walks back through the pages opened inside the report first; the base behaviour runs
        // only once no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onLeftClick(view);
        }
    }

    /**
     * The root view must be focusable in touch mode and hold focus, or it receives no key events;
     * onResume calls this every time so focus is taken again after returning. Only the BACK
     * release is consumed, and only when there is web history; returning false lets the host
     * handle back as usual.
     */
    private void bindBackKeyListener() {
        View view = getView();
        // getView is null before the view exists or after it is destroyed, so nothing is bound
        // then.
        if (view == null) {
            return;
        }
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view1, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private void disableWebDebugging() {
        setWebContentsDebugging(false);
    }

    /**
     * The overlay is created once, placed over the WebView in flContainer and reused on later
     * errors. Reload hides it, loads reportUrl again, and clears history 500 ms later so the
     * about:blank error page is not a back target.
     */
    private void showLoadingFail() {
        if (loadingFailView == null) {
            loadingFailView = new LoadingFailView(getContext());
            loadingFailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.addView(loadingFailView);
            loadingFailView.setReloadOperate(() -> {
                loadingFailView.hide();
                webView.loadUrl(reportUrl);
                webView.postDelayed(() -> webView.clearHistory(), 500);
            });
        }
        loadingFailView.show();
    }

    /**
     * setWebContentsDebuggingEnabled exists from API 19 and is static, so it affects every WebView
     * in the process; an IllegalArgumentException is logged and swallowed.
     */
    private void setWebContentsDebugging(boolean isDebugEnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(isDebugEnable);
            } catch (IllegalArgumentException e) {
                LOG.d(TAG25, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化webview
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(View rootView) {
        flContainer = rootView.findViewById(R.id.fl_web_view_container);
        progressBar = rootView.findViewById(R.id.pb_load);
        webView = rootView.findViewById(R.id.web_view);

        //清除缓存
        webView.clearCache(true);
        webView.refreshDrawableState();

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);                          //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);                     // 缩放至屏幕的大小
        settings.setSupportZoom(true);                              //支持缩放
        settings.setBuiltInZoomControls(true);                      //设置内置的缩放控件
        settings.setDisplayZoomControls(false);                      //隐藏原生的缩放控件
        settings.setJavaScriptEnabled(true);                        //支持js
        settings.setDomStorageEnabled(true);                        //支持Dom
        settings.setDefaultTextEncodingName("utf-8");                //设置编码
        // Below 100 the bar is made visible and shows the value; at 100 it is hidden. Example: 30
        // shows the bar at 30, and 100 hides it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
                // The page's own title is used only when the intent gave none and the user is not
                // a teacher.
                if(TextUtils.isEmpty(CommonReportWebViewFragment.this.title)) {
                    if(!UserSession.isTeacher()) {
                        setTitle(title);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.verboseWithTag(TAG25, " on error 6.0 blow: ");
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

        // Cookies are written before the first loadUrl so that the initial request already carries
        // them.
        syncCookies(baseUrl);

        webView.loadUrl(reportUrl);
    }

    /**
     * Removes every session and persistent cookie, for all sites and not only this URL, and then
     * writes seven cookies for url: ticket, OS, two app ids, user token, role id and push
     * registration id. A missing service ticket still produces an empty "uni-ticket=" cookie.
     * CookieSyncManager needs createInstance before API 21, and sync flushes the result.
     */
    public void syncCookies(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext());
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookie();

        String servicekey = "uni-ticket=".concat(TextUtils.isEmpty(UserSession.getServiceTicket()) ? "" : UserSession.getServiceTicket());
        cookieManager.setCookie(url, servicekey);

        String os = "uni-os=android";
        cookieManager.setCookie(url, os);

        String appId = "appId=".concat("6");
        cookieManager.setCookie(url, appId);

        String appIdV2 = "app-id=".concat("6");
        cookieManager.setCookie(url, appIdV2);

        String userToken = "user-token=".concat(UserSession.getUserToken());
        cookieManager.setCookie(url, userToken);

        // Index 1 of SUBJECT_IDS is used for teachers and index 0 for everyone else.
        String roleId = "role-id=".concat(ApiEndpoints.SUBJECT_IDS[UserSession.isTeacher() ? 1 : 0]);
        cookieManager.setCookie(url, roleId);

        String uniDeviceToken = "uni-device-token=".concat(JPushInterface.getRegistrationID(AppContextHolder.getAppContext()));
        cookieManager.setCookie(url, uniDeviceToken);

        String newCookie = cookieManager.getCookie(url);
        // Only whether a cookie string exists is logged, not its value.
        LogUtils.verboseWithTag(TAG25, " new cookie set : " + !TextUtils.isEmpty(newCookie));
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers applies to every WebView in the process; rebinding the back key restores
        // focus after the fragment returns.
        webView.resumeTimers();
        bindBackKeyListener();
    }

    @Override
    protected View createContentView4() {
        // Inflates the layout, turns web debugging off, and builds the WebView, which also starts
        // loading reportUrl.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.comm_activity_web_view, null);
        disableWebDebugging();
        initWebView(contentView);
        return contentView;
    }

    /**
     * Opens the report screen, which hosts this fragment, with the intent under "extra_data_1".
     */
    public static void launch(Context context, ReportIntent intent) {
        Router.with(context)
                .host(RouterPaths.LeasRoutes.leasRoot)
                .path(RouterPaths.LeasRoutes.studyReport)
                .putSerializable("extra_data_1", intent)
                .forward();
    }

    /**
     * Stores the intent under the key that initView reads back.
     */
    public static CommonReportWebViewFragment newInstance(ReportIntent intent) {
        CommonReportWebViewFragment f = new CommonReportWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data_1", intent);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Returns null when the intent or the user info is missing. Role type 1 adds classId as a
     * query parameter; role type 0 gets the student hash, and any other role gets the teacher
     * hash. The hash is appended after build() so it stays a fragment and is not encoded. Example:
     * role 1 with classId 42 gives base + "/v2/report/?classId=42#/teacher/report/ability".
     */
    private String buildReportUrl(ReportIntent intent) {
        UserInfo info = UserSession.getUserInfo();
        if (intent == null) {
            return null;
        }
        if (info == null) {
            return null;
        }

        baseUrl = null;
        PreferenceUtils.getStringOrEmpty("report_url");
        baseUrl = "https://report.example";

        Uri uri = Uri.parse(baseUrl + REPORT_PATH).buildUpon()
                .build();
        Uri.Builder b = uri.buildUpon();
        if (info.roleType == 1) {
            b.appendQueryParameter("classId", String.valueOf(intent.classId));
        }

        String path = b.build().toString() + (info.roleType == 0 ? STUDENT_ABILITY_HASH : TEACHER_ABILITY_HASH);
        LogUtils.verboseWithTag(TAG25, " report url : " + path);
        return path;
    }
}

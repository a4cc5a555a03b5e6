/*
 * Shows an answer-analysis report page in a WebView, built from the AnswerAnalysisIntent passed
 * with the launching intent. checkInitBundle reads the extras and calls buildAnswersUrl, which
 * sets both url and reportUrl. createContentView2 then inflates the layout and calls initView,
 * which needs those two fields: it configures the WebView, writes session cookies for reportUrl
 * through syncCookies, and loads url. Links with the same scheme, host and port as reportUrl stay
 * in the WebView, and other links go to external activities. The page calls back through JsBridge,
 * registered as "UCampus", to open courseware or attachments, show toasts, set the title bar's
 * right item, or read the intent as JSON.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.ApiEndpoints;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.learning.teacher.R;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;
import com.xiaojinzi.component.impl.service.ServiceManager;

@SuppressLint("SetJavaScriptEnabled")
@RouterAnno(path = "answer_analysis_web_view", desc = "作答分析h5页面")
public class TaskAnswersDetailWebViewActivity extends BaseActivity {

    public static final String TAG = TaskAnswersDetailWebViewActivity.class.getSimpleName();
    /**
     * The URL is built as reportUrl plus this path, then STUDENT_ANSWER_SHEET_PATH filled with a
     * student id, then STUDENT_PATH for users who are not teachers.
     */
    public static final String ANSWERS_PATH = "/answers";

    public static final String STUDENT_PATH = "/stu";
    public static final String STUDENT_ANSWER_SHEET_PATH = "/studentanswersheet/%s";

    private WebView webView;
    private FrameLayout containerLayout;
    private ProgressBar progressBar;

    /**
     * When this title extra is non-empty it fixes the centre title, and onReceivedTitle no longer
     * replaces it with the page's own title.
     */
    private String webViewTitle;
    private String url;
    /**
     * The base of every loaded page: cookies are written for it, and isReportPage compares links
     * against its scheme, host and port.
     */
    private String reportUrl;


    /**
     * Shared with JsBridge, which reads instanceId and taskUrl from it and serialises the whole
     * object for the page.
     */
    private AnswerAnalysisIntent answerIntent;

    private View rootView;


    private void startDeveloperServer() {
        DeveloperFragmentProvider provider = ServiceManager.get(DeveloperFragmentProvider.class);
        // The developer server starts only when a DeveloperFragmentProvider service is registered;
        // otherwise this does nothing.
        if (null != provider) {
            provider.startServer();
        }
    }


    private void disableWebDebugging() {
        setWebDebugging(false);
    }


    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initView() {
        containerLayout = rootView.findViewById(R.id.fl_web_view_container);
        progressBar = rootView.findViewById(R.id.pb_load);
        webView = rootView.findViewById(R.id.web_view);
        // Clearing the cache, including disk files, before the first load makes each opening of
        // the screen fetch the report again.
        webView.clearCache(true);
        webView.refreshDrawableState();
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The page's script reaches the JsBridge methods under the global name "UCampus".
        webView.addJavascriptInterface(new JsBridge(), "UCampus");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.verboseWithTag(TAG, " on error 6.0 blow: ");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (isReportPage(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            LogUtils.verboseWithTag(TAG, " no activity for url : " + url);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.verboseWithTag(TAG, " on progress changed : " + newProgress);
                // Progress 100 hides the bar. Any lower value makes it visible again and moves it,
                // so a new navigation shows the bar again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE)//开始加载网页时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(webViewTitle)) {
                    setCenterTitle(title);
                }
            }

        });
        // Cookies are set before loadUrl so that the first request to the report origin already
        // carries them.
        this.syncCookies(reportUrl);
        webView.loadUrl(url);
    }

    /**
     * Scheme and host are compared case-insensitively and the port exactly. Uri.getPort returns -1
     * when no port is written, so a link with an explicit ":443" does not match a reportUrl that
     * has no port. Empty or null input gives false.
     */
    private boolean isReportPage(String pageUrl) {
        if (TextUtils.isEmpty(reportUrl) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri base = Uri.parse(reportUrl);
        Uri target = Uri.parse(pageUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    @SuppressLint("NewApi")
    private void setWebDebugging(boolean enable) {
        // setWebContentsDebuggingEnabled exists from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                WebView.setWebContentsDebuggingEnabled(enable);
            } catch (IllegalArgumentException e) {
                LogUtils.verboseWithTag(TAG, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRightOneClick(View v) {
        // Runs the page's global onRightItemClick function. The right item is shown only after the
        // page calls showRightItem.
        webView.loadUrl("javascript:onRightItemClick()");
    }

    public void onBackPressed() {
        // Back first walks the WebView history and closes the screen only when no earlier page is
        // left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            this.webView.removeAllViews();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.setTag(null);
            this.webView.clearHistory();
            this.webView.destroy();
            this.webView = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as onBackPressed. When there is no history,
        // the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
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
        // WebView timers are shared by every WebView in the process, so resuming them here also
        // restarts timers that another screen paused.
        this.webView.resumeTimers();
    }

    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }

    @Override
    protected View createContentView2() {
        rootView = LayoutInflater.from(this).inflate(R.layout.comm_activity_web_view, null);
        // Remote debugging is switched off before each build of the content.
        disableWebDebugging();
        startDeveloperServer();
        initView();
        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle extras) {
        Intent intent = getIntent();
        webViewTitle = intent.getStringExtra("webview_title");
        // The key "extra_data_1" matches the one written by start().
        answerIntent = (AnswerAnalysisIntent) intent.getSerializableExtra("extra_data_1");
        url = buildAnswersUrl(answerIntent);
        if (!TextUtils.isEmpty(webViewTitle)) {
            setCenterTitle(webViewTitle);
        }
        // Returns false when the intent extra is missing, because buildAnswersUrl then returns
        // null, or when no URL was built.
        return !TextUtils.isEmpty(url) && answerIntent != null;
    }

    /**
     * Wipes every cookie in the WebView store, not just this site's, then writes the session,
     * platform, app, token, role and push-registration cookies for the given URL.
     * CookieSyncManager has to be created on API levels below 21 before sync() can be used.
     */
    public void syncCookies(String url) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        UserSession.getUserInfo();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        // An empty service ticket still writes the cookie, with an empty value.
        cookieManager.setCookie(url, "uni-ticket=" + (TextUtils.isEmpty(UserSession.getServiceTicket()) ? "" : UserSession.getServiceTicket()));
        cookieManager.setCookie(url, "uni-os=" + "android");
        cookieManager.setCookie(url, "appId=" + "6");
        cookieManager.setCookie(url, "app-id=" + "6");
        cookieManager.setCookie(url, "user-token=".concat(UserSession.getUserToken()));
        // The role cookie takes index 1 of SUBJECT_IDS for teachers and index 0 for everyone else.
        cookieManager.setCookie(url, "role-id=".concat(ApiEndpoints.SUBJECT_IDS[UserSession.isTeacher() ? 1 : 0]));
        cookieManager.setCookie(url, "uni-device-token=".concat(JPushInterface.getRegistrationID(AppContextHolder.getAppContext())));
        LogUtils.verboseWithTag(TAG, " new cookie set for : " + url);
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Also sets the reportUrl and url fields as a side effect. For studentId "42" a teacher gets
     * reportUrl + "/answers/studentanswersheet/42", and any other user gets the same with "/stu"
     * appended. With no studentId the result is reportUrl + "/answers".
     */
    private String buildAnswersUrl(AnswerAnalysisIntent intent) {
        if (intent == null) {
            return null;
        }
        reportUrl = null;
        PreferenceUtils.getStringOrEmpty("report_url");
        reportUrl = "https://report.example";
        url = reportUrl + ANSWERS_PATH;

        if (!TextUtils.isEmpty(intent.studentId)) {
            url = url + String.format(STUDENT_ANSWER_SHEET_PATH, intent.studentId);
            if (!UserSession.isTeacher()) {
                url = url + STUDENT_PATH;
            }
        }
        LogUtils.verboseWithTag(TAG, " answers detail url : " + url);
        return url;
    }



    /**
     * The WebView calls these methods on its own background thread, so the ones that touch the UI
     * post their work to the main thread through UiUtils.
     */
    public class JsBridge {
        @JavascriptInterface
        public void toCourse() {
            LogUtils.verboseWithTag(TAG, " to course : ");
            // Opens the courseware page for this task through the router, with a path built from
            // the intent's instanceId and taskUrl.
            Router.with(TaskAnswersDetailWebViewActivity.this)
                    .host("cors")
                    .path("study_task")
                    .putString("webview_url", BookUnitBuilder.buildCoursewarePath(answerIntent.instanceId, answerIntent.taskUrl))
                    .putInt("extra_data_1", 5)
                    .forward();
        }

        @JavascriptInterface
        public void toast(String msg) {
            LogUtils.verboseWithTag(TAG, " toast : " + msg);
            UiUtils.showToastOnMainThread(msg);
        }

        @JavascriptInterface
        public void showRightItem(String title) {
            LogUtils.verboseWithTag(TAG, " show right item title : " + title);
            UiUtils.runOnMainThread(() -> {
                setRightOneTitle(title == null ? "" : title);
            });
        }

        /**
         * Gives the page the whole analysis intent as JSON, which carries its task, unit and
         * student fields.
         */
        @JavascriptInterface
        public String createToken() {
            String json = JsonUtils.toJson(answerIntent);
            LogUtils.verboseWithTag(TAG, " createToken : " + json);
            return json;
        }

        @JavascriptInterface
        public void toResource(String url, String name) {
            LogUtils.verboseWithTag(TAG, " to resource url : " + url + "  name : " + name);
            // The attachment screen receives the display name as extra_data_1 and the URL as
            // extra_data_2.
            Intent intent = new Intent(TaskAnswersDetailWebViewActivity.this, AttachmentDetailActivity.class);
            intent.putExtra("extra_data_1", name);
            intent.putExtra("extra_data_2", url);
            startActivity(intent);
        }
    }

    /**
     * Copies the unit's id, name, role and path onto the caller's AnswerAnalysisIntent object
     * before launching. No title extra is passed, so the page title becomes the screen title.
     */
    public static void start(Context context, AnswerAnalysisIntent intent, UnitPerformance unitPerformance) {
        intent.taskId = unitPerformance.nodeId;
        intent.taskName = unitPerformance.name;
        intent.taskRole = unitPerformance.role;
        intent.taskUrl = unitPerformance.path;
        Intent activityIntent = new Intent(context, TaskAnswersDetailWebViewActivity.class);
        activityIntent.putExtra("extra_data_1", intent);
        context.startActivity(activityIntent);
    }
}

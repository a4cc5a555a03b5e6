/*
 * Hosts a WebView for the log-off flow. checkInitBundle reads the page URL and optional title from
 * the intent, and createContentView2 then configures the WebView and loads that URL, so the extras
 * must be read first. Page script reaches native code through the UCNative bridge, which either
 * returns the signed-in user's SSO id as JSON or closes the screen, optionally clearing the login
 * and routing to the login page. Navigation is split by target: tel links and other hosts go to
 * external activities, and same-host pages stay inside. Load errors replace the page with a blank
 * one and show a retry view.
 */
package cn.alnora.my.mvvm.view.activity;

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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadingFailView;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.UCInfo;

import com.umeng.analytics.MobclickAgent;
import com.xiaojinzi.component.impl.Router;

import org.apache.cordova.LOG;

public class WebViewLogOffActivity extends BaseActivity {
	
	public static final String TAG = WebViewLogOffActivity.class.getSimpleName();
	
	private WebView webView;
	
	private ProgressBar progressBar;
	
	private String url;
	
	private String title;
	
	private LoadingFailView loadFailView;
	
	private FrameLayout webContainer;
	
	/**
	 * Clears stored login data and forwards to the login route from the current tracked activity,
	 * or from the application context if none is tracked; once it starts, all earlier activities
	 * are finished.
	 */
	private void relogin() {
		ViewUtils.clearLoginInfo();
		Context currActivity = ActivityTracker.getInstance().getCurrentActivity();
		if (currActivity == null) {
			currActivity = UiUtils.getAppContext();
		}
		Router.with(currActivity).host("login").path("login").putInt("skip_mode", 1)
				.afterStartAction(() -> ActivityTracker.getInstance().finishPreviousActivities()).forward();
	}
	
	/**
	 * One preference, is_print_log, switches remote web debugging and the Cordova log level
	 * together.
	 */
	private void setupLogLevel() {
		final boolean isDebug = PreferenceUtils.getBoolean("is_print_log");
		if (!isDebug) {
			setWebDebugging(false);
			LOG.setLogLevel(7);
		} else {
			LOG.setLogLevel(2);
			setWebDebugging(true);
		}
	}
	
	/**
	 * The failure view is created and added to the container only once; later calls just show it
	 * again.
	 */
	private void showLoadFailView() {
		if (loadFailView == null) {
			loadFailView = new LoadingFailView(this);
			ViewGroup.LayoutParams partLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			loadFailView.setLayoutParams(partLayoutParams);
			webContainer.addView(loadFailView);
			loadFailView.setReloadOperate(new LoadingFailView.OnReloadListener() {
				@Override
				public void onRetry() {
					// The 500 ms delayed clearHistory removes the about:blank entry left by the
					// error handler, so going back does not land on a blank page.
					loadFailView.hide();
					webView.loadUrl(url);
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.clearHistory();
						}
					}, 500);
				}
			});
		}
		loadFailView.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; only with no earlier page does it close the
		// activity. The null check covers calls after onDestroy has cleared the field.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	private void setWebDebugging(boolean debug) {
		// The static debugging switch exists only from KitKat on, so older devices skip it. A
		// rejected argument is logged rather than allowed to crash the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				WebView.setWebContentsDebuggingEnabled(debug);
			}catch (IllegalArgumentException e) {
				LogUtils.verboseWithTag(TAG,"You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before destroy, and the field is nulled so later
		// back handling sees no WebView.
		if (webView != null) {
			webView.removeAllViews();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.setTag(null);
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while the page has history; otherwise the default handling
		// runs, which ends in onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page start and end analytics events use the same TAG so each visit pairs up.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.resumeTimers();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected ViewModelContract createViewModel() {
		// This screen has no view model; all of its state lives in the WebView and intent extras.
		return null;
	}
	
	@Override
	protected View createContentView2() {
		View rootView = LayoutInflater.from(this).inflate(R.layout.comm_activity_web_view, null);
		initWebView(rootView);
		return rootView;
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void initWebView(View rootView) {
		webContainer = rootView.findViewById(R.id.fl_web_view_container);
		progressBar = rootView.findViewById(R.id.pb_load);
		webView = rootView.findViewById(R.id.web_view);
		// Starts each visit without cached content before the settings and clients are installed.
		webView.clearCache(true);
		webView.refreshDrawableState();
		setupLogLevel();
		WebSettings settings = webView.getSettings();
		//使页面自适应宽度
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		//缩放
		settings.setSupportZoom(true);
		//设置出现缩放工具
		settings.setBuiltInZoomControls(true);
		//隐藏放大缩小按钮
		settings.setDisplayZoomControls(false);
		
		// JavaScript must be on for the UCNative bridge registered below to be reachable from the
		// page.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		
		webView.addJavascriptInterface(new NativeBridge(), "UCNative");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears when a later load reports lower progress.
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
			public void onReceivedTitle(WebView view, String path) {
				super.onReceivedTitle(view, path);
				// The page's own title is used only when the intent supplied none.
				if (TextUtils.isEmpty(title)) {
					setCenterTitle(path);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.verboseWithTag(TAG, " on error 6.0 blow: ");
				// Loading a blank page first keeps the WebView's built-in error page from showing
				// under the retry view.
				view.loadUrl("about:blank"); // 避免出现默认的错误界面
				showLoadFailView();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so every navigation goes through these branches. tel links
				// open the dialer, same-host links load in this WebView, and any other host opens
				// an external viewer.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					DensityUtils.startActivitySafely(intent);
				} else if (isSameHost(url)) {
					view.loadUrl(url);
				} else {
					DensityUtils.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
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
		LogUtils.verboseWithTag(TAG, " log off url : " + url);
		webView.loadUrl(url);
	}
	
	private boolean isSameHost(String target) {
		// Hosts are compared case-insensitively, so hosts that differ only in letter case count as
		// the same. A base URL with no host, or a target with no host, never matches, so such
		// links go external.
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
	}
	
	@Override
	protected boolean checkInitBundle(Bundle savedInstanceState) {
		url = getIntent().getStringExtra("webview_url");
		title = getIntent().getStringExtra("webview_title");
		if (!TextUtils.isEmpty(title)) {
			setCenterTitle(title);
		}
		return !TextUtils.isEmpty(url);
	}
	
	/**
	 * Page script calls these methods through the UCNative name registered in initWebView.
	 */
	private class NativeBridge {

		@JavascriptInterface
		public String getUserInfo() {
			UserInfo userInfo = UserSession.getUserInfo();
			// With no signed-in session the page gets null instead of JSON.
			if (userInfo == null) {
				return null;
			}
			// Only openId, taken from the SSO id, is filled before serialising.
			UCInfo ucInfo = new UCInfo();
			ucInfo.openId = userInfo.ssoId;
			return JsonUtils.toJson(ucInfo);
		}
		
		@JavascriptInterface
		public void naviGoback(boolean isRelogin) {
			// true clears the login and routes to the login page; false just closes this screen.
			if (isRelogin) {
				relogin();
			} else {
				finish();
			}
		}
	}
}

/*
 * Drives CommonWebViewActivity under Robolectric by reaching it the way a user does, through the
 * Screens helpers from the home screen. It then calls the shadowed WebView's own clients directly
 * to simulate load progress, a received title, a load error, a tel: link and a back press. openFaq
 * and web find the page and its view by resource name. webIn finds the WebView when the page is a
 * view inside another screen, as in the teacher's class report. The @After hook clears login
 * state, so each sign-in through Screens.home starts fresh.
 */
package cn.alnora.commonsdk.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's generic web page screen and its report pages. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    /**
     * Compared for exact equality with the shadow's last loaded URL, so it must match what the
     * activity loads, character for character.
     */
    private static final String FAQ = "https://learning.example/v2/h5/app/help/stufaq.html";

    @After
    public void signOut() {
        // Without this, the next test would begin already signed in as whoever the last test used.
        ViewUtils.clearLoginInfo();
    }

    /** As the student does: the "我的" tab, then "常见问题". */
    private static Activity openFaq() {
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(4).performClick();
        // The pauses let the tab switch, and then the started activity, run their posted work
        // before any view is looked up by name.
        Screens.idle(500);
        Screens.tap(main, "csiv_common_problem");
        // Screens.next returns the activity that the tap just started, so the tap has to come
        // first.
        Activity page = Screens.next();
        Screens.idle(300);
        return page;
    }

    private static WebView web(Activity page) {
        return (WebView) Screens.view(page, "web_view");
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView webIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theStudentsQuestionsPageOpensInTheWebScreen() {
        Activity page = openFaq();
        assertTrue(page instanceof CommonWebViewActivity);
        assertEquals(FAQ, shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(Screens.texts(page).contains("常见问题\n"));

        // The shadow WebView renders nothing, so the chrome client is called by hand: at 60 the
        // bar must still show, and at 100 it must be gone.
        shadowOf(web(page)).getWebChromeClient().onProgressChanged(web(page), 60);
        assertEquals(View.VISIBLE, Screens.view(page, "pb_load").getVisibility());
        shadowOf(web(page)).getWebChromeClient().onProgressChanged(web(page), 100);
        assertEquals(View.GONE, Screens.view(page, "pb_load").getVisibility());
        // the screen's own title stays
        shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), "FAQ");
        assertTrue(Screens.texts(page).contains("常见问题\n"));
    }

    @Test
    public void aPageThatFailsOffersToLoadAgainAndPhoneLinksDial() {
        Activity page = openFaq();
        WebView web = web(page);
        // Simulates a failed load; the activity must answer by loading about:blank and showing its
        // retry text.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", FAQ);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        View retry = Screens.text(page.getWindow().getDecorView(), "加载失败，点击重试");
        // The retry text view may not take clicks itself, so the loop climbs to the nearest
        // clickable ancestor, which holds the handler.
        while (!retry.isClickable()) {
            retry = (View) retry.getParent();
        }
        retry.performClick();
        // Retry loads the help URL again, and the retry text leaves the window.
        assertEquals(FAQ, shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.text(page.getWindow().getDecorView(), "加载失败，点击重试") == null);

        // A tel: link is handed to a view intent instead of being loaded, so the last loaded URL
        // stays the help page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234");
        Intent dial = Screens.nextIntent();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        assertEquals(FAQ, shadowOf(web).getLastLoadedUrl());

        // back with no page history left: the screen closes with OK
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up are both dispatched so that the activity sees a complete back press.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aClassReportPageGetsTheTeachersSessionAsCookies() {
        // on a phone the first WebView sets the cookie sync manager up; Robolectric's does not
        CookieSyncManager.createInstance(ApplicationProvider.getApplicationContext());
        // A teacher account: the first item of the teacher index opens the class task screen,
        // whose bottom bar has the report tab.
        Activity main = Screens.home("wangfang");
        ((RecyclerView) Screens.view(main, "rv_teacher_index")).getChildAt(0).performClick();
        Activity classTasks = Screens.next();
        Screens.idle(500);
        View tab = Screens.text(Screens.view(classTasks, "bnv_bottom"), "班级学情");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        Screens.idle(500);

        // The report is a view inside the class task screen, so its WebView is found by walking
        // the window and not by id.
        WebView report = webIn(classTasks.getWindow().getDecorView());
        String url = shadowOf(report).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://report.example/") && url.contains("classId=301"));
        // Cookies are read back for the report host. The ticket cookie must equal the session's
        // current service ticket, while the device token cookie only has to be present.
        String cookies = CookieManager.getInstance().getCookie("https://report.example");
        assertTrue(cookies, cookies.contains("uni-ticket=" + UserSession.getServiceTicket()));
        assertTrue(cookies.contains("app-id=6"));
        assertTrue(cookies.contains("role-id=2"));
        assertTrue(cookies.contains("uni-device-token="));
    }
}

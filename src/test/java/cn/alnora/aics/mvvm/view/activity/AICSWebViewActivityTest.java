/*
 * Robolectric tests of the AI chat web page opened from the home tab's robot icon. They check the
 * address it opens with and loads, the title the page reports, the retry bar after a load error,
 * closing with the back button, and links to other hosts going to the browser. Each test signs in
 * through Screens.home, and the @After hook clears the login so the next test starts signed out.
 */
package cn.alnora.aics.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AICSWebViewActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** The chat the user opens from the robot icon of the home tab. */
    private static Activity openChat(String user) {
        Screens.tap(Screens.home(user), "iv_robot");
        // Lets a second of main looper time pass so the tap's started activity is there to be
        // taken.
        Screens.idle(1000);
        return Screens.next();
    }

    @Test
    public void theRobotOnTheHomeOpensTheAiChat() {
        Activity page = openChat("liming");
        assertTrue(page instanceof AICSWebViewActivity);
        assertEquals("https://aigc.example/ai-service/reply?type=1&product=YOUR_AICS_APP_ID", page.getIntent().getStringExtra("webview_url"));
        WebView web = (WebView) Screens.view(page, "web_view");
        assertEquals("https://aigc.example/ai-service/reply?type=1&product=YOUR_AICS_APP_ID", shadowOf(web).getLastLoadedUrl());
        // Feeds a title as the page would report it; the activity's title text then shows it, and
        // Screens.texts lists it followed by a newline.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "智能客服");
        assertTrue(Screens.texts(page).contains("智能客服\n"));
    }

    @Test
    public void aChatPageThatFailsOffersToLoadAgainAndBackCloses() {
        Activity page = openChat("wangfang");
        WebView web = (WebView) Screens.view(page, "web_view");
        View retry = Screens.view(page, "tv_retry_load");

        // a link in the chat, followed in the page, fails to load
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://aigc.example/ai-service/faq?id=12");
        // A link on the chat's own host stays in the web view, so the shadow records it as the
        // last loaded address.
        assertEquals("https://aigc.example/ai-service/faq?id=12", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://aigc.example/ai-service/faq?id=12");
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("加载失败，点击重试", ((android.widget.TextView) retry).getText().toString());
        // Retry reloads the chat's starting address, not the failed link, and hides the retry text
        // at once.
        retry.performClick();
        assertEquals("https://aigc.example/ai-service/reply?type=1&product=YOUR_AICS_APP_ID", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, retry.getVisibility());
        // The retry container goes away only once the page has finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, Screens.view(page, "fl_retry_container").getVisibility());

        Screens.tap(page, "iv_back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserNotInTheChat() {
        Activity page = openChat("liming");
        WebView web = (WebView) Screens.view(page, "web_view");

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example/news/1.html");
        // A link to another host leaves the web view on the chat address and is handed out as an
        // ACTION_VIEW intent instead.
        assertEquals("https://aigc.example/ai-service/reply?type=1&product=YOUR_AICS_APP_ID", shadowOf(web).getLastLoadedUrl());
        Intent browser = Screens.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example/news/1.html", browser.getDataString());
    }
}

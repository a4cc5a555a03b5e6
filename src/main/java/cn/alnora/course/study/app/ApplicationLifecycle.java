/*
 * Watches the process lifecycle and reconnects the web socket when the app comes back from the
 * background with a logged-in user. inBackground starts true, so the first ON_START counts as a
 * return and tries a reconnect. ON_STOP sets it again only when the app is no longer on top, so
 * after a stop while still on top the next start is logged as normal.
 */
package cn.alnora.course.study.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.course.study.websocket.WebSocketManager;

public class ApplicationLifecycle implements LifecycleObserver {

    public static final String TAG = ApplicationLifecycle.class.getSimpleName();

    private boolean inBackground = true;

    private void logOnStart() {
        LogUtils.verboseWithTag(TAG, " onStart ");
    }

    private void logOnStop() {
        LogUtils.verboseWithTag(TAG, " onStop ");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        logOnStop();
        if (!DeviceUtils.isAppOnTop(AppContextHolder.getAppContext())) {
            inBackground = true;
            LogUtils.verboseWithTag(TAG, "onBackground!------------");
        } else {
            LogUtils.verboseWithTag(TAG, "onStop normal!------------");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        logOnStart();
        if (inBackground) {
            inBackground = false;
            LogUtils.verboseWithTag(TAG, "onForeground!------------");
            reconnectWebSocket();
        } else {
            LogUtils.verboseWithTag(TAG, "onStart normal!------------");
        }
    }

    private void reconnectWebSocket() {
        // Without user info the reconnect is skipped, but inBackground is already false, so the
        // next start will not retry unless a stop sets it again first.
        if(UserSession.getUserInfo() == null) {
            return;
        }
        WebSocketManager.getInstance().reconnect(AppContextHolder.getAppContext());
    }
}

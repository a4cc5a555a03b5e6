/*
 * Sits between a push message and its target. It reads a jump path from the intent and, if a user
 * is logged in, opens the message detail; otherwise it routes to the login page. It listens on the
 * event bus for LoginEvent, so a login finished elsewhere runs navigate again with the stored
 * skipUrl. handleIntent runs from both onCreate and onNewIntent, and onActivityResult handles
 * request codes 1001 and 1002.
 */
package cn.alnora.commonsdk.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.entity.event.LoginEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.receiver.JPushReceiver;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Push结构中间跳转页
 */
public class SkipActivity extends BaseAppCompatActivity {
    private String skipUrl;
    private static final String TAG = SkipActivity.class.getSimpleName();
    private String pendingUrl;

    private void handleIntent(Intent intent) {
        this.skipUrl = intent.getStringExtra("skip_url");
        // An empty or missing path closes the activity before any navigation.
        if (TextUtils.isEmpty(skipUrl)) {
            finish();
            return;
        }
        navigate();
    }

    private void navigate() {
        if (UserSession.isLoggedIn()) {
            JPushReceiver.openMessageDetail(this, "", "", skipUrl);
        } else {
            // The login route passes skip_mode 0, and once it starts it finishes whichever
            // activity the tracker reports as current.
            Router.with(UiUtils.getAppContext())
                    .host("login")
                    .path("login")
                    .putInt("skip_mode", 0)
                    .afterStartAction(() -> ActivityTracker.getInstance().finishCurrentActivity())
                    .forward();
        }
    }

    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginUpdateInfo(LoginEvent loginEvent) {
        navigate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 1001 the activity stays open only on a RESULT_OK result.
        if (requestCode == 1001) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1002) {
            // For 1002, with more than two tracked activities it just closes. Otherwise it opens
            // the main page and finishes after that starts; for example, with exactly two tracked,
            // main is opened first.
            if (ActivityTracker.getInstance().getActivityList().size() > 2) {
                finish();
            } else {
                Router.with(this)
                        .host("app")
                        .path("main")
                        .afterStartAction(this::finish)
                        .forward();
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        // Event bus delivery is turned on here, which loginUpdateInfo depends on to receive
        // LoginEvent.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_activity_skip);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}

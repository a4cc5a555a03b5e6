/*
 * Robolectric tests of BaseLoadActivity's loading page, using a test screen whose view model
 * answers half a second after each load request. The static flags failNext and emptyNext shape
 * only the next answer and reset once used. The tests walk the LoadingPager from init to succeed,
 * through loading to error and back with retry. They check that an empty pull-to-refresh answer
 * still ends the refresh, and that a screen needing a permission requests it and builds its pager
 * only after it is granted.
 */
package cn.alnora.basicres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.R;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.basicres.view.LoadingPager;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLoadActivityTest {
    static boolean failNext;
    static boolean emptyNext;

    public static class ScreenModel extends BaseLoadViewModel<String, BaseModel> {
        public ScreenModel(Application application) {
            super(application);
        }

        void load(int mode) {
            // the answer comes later, as from the network
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (failNext) {
                    failNext = false;
                    showError("网络错误", 1, mode);
                } else {
                    // emptyNext makes this answer null, which is what the pull-to-refresh test
                    // sends as an empty server reply.
                    showData(emptyNext ? null : "课程内容", mode);
                    emptyNext = false;
                }
            }, 500);
        }
    }

    public static class Screen extends BaseLoadActivity<String, ScreenModel> {
        int refreshesEnded;

        @Override
        public void refreshComplete() {
            // Counts the call before the base class ends the refresh, so a test can see that an
            // empty answer still closed the pull.
            refreshesEnded++;
            super.refreshComplete();
        }

        @Override
        protected ScreenModel createViewModel() {
            return new ViewModelProvider(this).get(ScreenModel.class);
        }

        @Override
        protected View createSuccessView() {
            TextView content = new TextView(this);
            content.setText(data);
            return content;
        }

        @Override
        protected void loadData(int refreshMode) {
            viewModel.load(refreshMode);
        }
    }

    public static class RecordingScreen extends Screen {
        {
            // An instance initializer sets the inherited permissions array before any lifecycle
            // method of the activity runs.
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        }

        @Override
        public boolean needsPermission() {
            return true;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void showsLoadingThenContentThenErrorWithRetry() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        LoadingPager pager = screen.getLoadingPager();
        assertEquals(LoadingPager.STATE_INIT, pager.getStatus());
        // The pager's third child must be visible while the pager is in the init state.
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());

        idle();
        assertEquals(LoadingPager.STATE_SUCCEED, pager.getStatus());
        // The success view is the last child added to the pager.
        TextView content = (TextView) pager.getChildAt(pager.getChildCount() - 1);
        assertEquals("课程内容", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());

        failNext = true;
        // showLoading runs loadData again, and failNext turns that answer into an error.
        pager.showLoading();
        assertEquals(LoadingPager.STATE_LOADING, pager.getStatus());
        idle();
        assertEquals(LoadingPager.STATE_ERROR, pager.getStatus());
        View retry = pager.findViewById(R.id.rl_pager_error);
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());

        // The error answer cleared failNext, so clicking the error view loads again and this time
        // succeeds.
        retry.performClick();
        idle();
        assertEquals(LoadingPager.STATE_SUCCEED, pager.getStatus());
        assertNotNull(screen.data);
    }

    @Test
    public void aPullThatBringsNothingEndsTheRefresh() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        idle();
        PtrFrameLayout refresh = screen.findViewById(R.id.base_comm_pt_refresh);

        // the user pulls the page down and the server has nothing for it
        emptyNext = true;
        // Called directly, as the pull-to-refresh layout would call it when the user pulls.
        screen.onRefreshBegin(refresh);
        idle();
        assertEquals(1, screen.refreshesEnded);
    }

    @Test
    public void aScreenThatNeedsAPermissionAsksForItBeforeItsPageIsBuilt() {
        RecordingScreen screen = Robolectric.buildActivity(RecordingScreen.class).setup().get();
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        // 1001 is the request code the base activity uses for the permission, and the same code is
        // passed back with the result.
        assertEquals(1001, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, no loading pager has been built yet.
        assertNull(screen.getLoadingPager());

        // the user allows it
        shadowOf((Application) screen.getApplicationContext()).grantPermissions(microphone);
        screen.onRequestPermissionsResult(1001, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(LoadingPager.STATE_SUCCEED, screen.getLoadingPager().getStatus());
    }
}

/*
 * Checks under Robolectric that the application named in the manifest starts up. It must register
 * itself as the shared context, ModuleLoader must find ten lifecycle modules including the login
 * config, and the activity callbacks installed at start must feed ActivityTracker.
 */
package cn.alnora.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.lifecycle.LifecycleModule;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.lifecycle.util.ModuleLoader;
import cn.alnora.login.config.LoginConfigLifecycle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsFromTheManifestAndRunsTheModulesLifecycle() {
        // The value is assigned to this package's Application class, so any other manifest class
        // would fail here with a ClassCastException.
        Application application = ApplicationProvider.getApplicationContext();
        assertSame(application, AppContextHolder.getContext());

        List<LifecycleModule> modules = new ModuleLoader(application).loadModules();
        // Adding or removing a lifecycle module means this count has to change.
        assertEquals(10, modules.size());
        assertTrue(modules.stream().anyMatch(m -> m instanceof LoginConfigLifecycle));

        // the manager's activity callbacks are live: an activity started now is tracked
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), ActivityTracker.getInstance().getCurrentActivity());
        controller.pause().stop().destroy();
        // After destroy, the tracker no longer holds the activity, so the callbacks remove entries
        // as well as add them.
        assertFalse(ActivityTracker.getInstance().getActivityList().contains(controller.get()));
    }
}

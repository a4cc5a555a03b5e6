/*
 * Checks that AppLifecycleManager finds LifecycleModule classes through application meta-data
 * entries whose value is the string LifecycleModule, and runs the AppDelegates they contribute
 * highest priority first, in attachBaseContext and then in onCreate. The test registers both
 * modules by adding the entries to the package's meta-data and reinstalling it through the shadow
 * package manager before the manager is built.
 */
package cn.alnora.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import cn.alnora.lifecycle.delegate.AppDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleManagerTest {
    /**
     * Shared by every delegate made through delegate, so the order in which the manager called
     * them can be asserted as one list.
     */
    static final List<String> calls = new ArrayList<>();

    static AppDelegate delegate(String name, int priority) {
        return new AppDelegate() {
            @Override
            public void attachBaseContext(Context base) {
                calls.add("attach " + name);
            }

            @Override
            public void onCreate(Application application) {
                calls.add("create " + name);
            }

            @Override
            public int priority() {
                return priority;
            }
        };
    }

    public static class LowModule implements LifecycleModule {
        @Override
        public void collectDelegates(Context context, List<AppDelegate> result) {
            result.add(delegate("low", 1));
        }

        @Override
        public void collectActivityCallbacks(Context context, List<Application.ActivityLifecycleCallbacks> result) {
        }

        @Override
        public void collectFragmentCallbacks(Context context, List<FragmentManager.FragmentLifecycleCallbacks> result) {
        }
    }

    /**
     * Inherits the empty callback collectors and only swaps the delegate, priority 9 against
     * LowModule's 1, which must put it first.
     */
    public static class HighModule extends LowModule {
        @Override
        public void collectDelegates(Context context, List<AppDelegate> result) {
            result.add(delegate("high", 9));
        }
    }

    @Test
    public void runsDelegatesHighestPriorityFirst() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        info.applicationInfo.metaData.putString(LowModule.class.getName(), "LifecycleModule");
        info.applicationInfo.metaData.putString(HighModule.class.getName(), "LifecycleModule");
        shadowOf(pm).installPackage(info);

        // attachBaseContext has to come before onCreate, and each must call the delegates in
        // order, giving attach high, attach low, create high, create low.
        AppLifecycleManager manager = new AppLifecycleManager(app);
        manager.attachBaseContext(app);
        manager.onCreate(app);

        assertEquals(List.of("attach high", "attach low", "create high", "create low"), calls);
        // The registry keeps a list under the LifecycleModule name; the expected 12 counts every
        // entry under that key, not only the two test modules.
        assertEquals(12, ((List<?>) manager.getRegistry().getStore().get(LifecycleModule.class.getName())).size());
    }
}

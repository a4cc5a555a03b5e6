/*
 * Application delegate that ClassActivityConfigLifecycle registers. Every lifecycle hook is empty,
 * so its only effect is reporting priority 5 to the lifecycle framework.
 */
package cn.alnora.classactivity.delegate;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

public class ClassActivityAppDelegate implements AppDelegate {
    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public int priority() {
        return 5;
    }
}

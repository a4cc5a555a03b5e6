/*
 * Application-lifecycle delegate whose onCreate, onLaunch and attachBaseContext hooks do nothing;
 * it only reports priority 5, and LoginConfigLifecycle registers it.
 */
package cn.alnora.login.b;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

public class LoginLifecycleDelegate implements AppDelegate {

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onLaunch(Application application) {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public int priority() {
        return 5;
    }
}

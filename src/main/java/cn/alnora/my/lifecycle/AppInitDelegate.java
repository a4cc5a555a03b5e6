/*
 * Application delegate with priority 5 whose attach, create and terminate hooks do nothing;
 * MyConfigLifecycle registers it.
 */
package cn.alnora.my.lifecycle;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

public class AppInitDelegate implements AppDelegate {
    @Override
    public int priority() {
        return 5;
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onCreate(Application owner) {

    }

    @Override
    public void onTerminate(Application owner) {

    }
}

/*
 * Application lifecycle delegate for the student module whose three hooks do nothing; only
 * priority returns a value.
 */
package cn.alnora.learning.student.delegate;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

public class StudentLifecycleDelegate implements AppDelegate {

    @Override
    public void onCreate(Application app) {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onTerminate(Application app) {

    }

    @Override
    public int priority() {
        // Fixed priority of 5; how it is compared with other delegates is left to the framework
        // that collects them.
        return 5;
    }
}

/*
 * An app delegate for the training module that does nothing at any lifecycle step and reports
 * priority 5.
 */
package cn.alnora.training.lifecycle;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

public class TrainingLifecycleDelegate implements AppDelegate {
    @Override
    public void onTerminate(Application app) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Application app) {

    }

    @Override
    public int priority() {
        return 5;
    }
}

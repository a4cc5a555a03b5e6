/*
 * Does no startup work: all three lifecycle hooks are empty, so registering this delegate
 * contributes only its priority value of 5.
 */
package cn.alnora.test.teacher.lifecycle;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

public class TeacherAppDelegate implements AppDelegate {
    @Override
    public void preInit(Application application) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public int priority() {
        return 5;
    }
}

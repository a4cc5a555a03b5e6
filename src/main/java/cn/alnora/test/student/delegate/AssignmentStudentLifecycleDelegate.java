/*
 * Supplies an app delegate that reports priority 5 and does nothing in its lifecycle hooks.
 */
package cn.alnora.test.student.delegate;

import android.app.Application;
import android.content.Context;

import cn.alnora.lifecycle.delegate.AppDelegate;

/**
 * 作业测试模块应用层面的委托
 * 功能：处理应用级别的生命周期事件
 */

public class AssignmentStudentLifecycleDelegate implements AppDelegate {

    @Override
    public int priority() {
        return 5;
    }

    /**
     * All three hooks are empty, so only the priority value has any effect.
     */
    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void attachApplication(Application application) {

    }

    @Override
    public void onCreate(Application application) {

    }
}

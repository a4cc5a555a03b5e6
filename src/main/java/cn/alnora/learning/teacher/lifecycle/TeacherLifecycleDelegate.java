/*
 * Hooks the teacher app into the Application lifecycle through AppDelegate. Every callback body is
 * empty, so the only thing it supplies is priority 5.
 */
package cn.alnora.learning.teacher.lifecycle;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.alnora.lifecycle.delegate.AppDelegate;

/**
 * Teacher APP中Application的生命周期回调
 */
public class TeacherLifecycleDelegate implements AppDelegate {


    @Override
    public int priority() {
        return 5;
    }

    @Override
    public void attachContext(@NonNull Context context) {

    }

    @Override
    public void attachApplication(@NonNull Application application) {

    }

    @Override
    public void onCreate(@NonNull Application application) {


    }


}

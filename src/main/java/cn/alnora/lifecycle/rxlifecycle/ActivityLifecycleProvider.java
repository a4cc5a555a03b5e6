/*
 * Implementing this opts an activity in; the callbacks find it with an instanceof check.
 */
package cn.alnora.lifecycle.rxlifecycle;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.Subject;

/**
 * An activity whose lifecycle events RxLifecycleCallbacks emits into its subject.
 */
public interface ActivityLifecycleProvider {
    Subject<ActivityEvent> getLifecycleSubject();
}

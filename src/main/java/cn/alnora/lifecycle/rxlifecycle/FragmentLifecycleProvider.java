/*
 * Implementing this opts a fragment in; the callbacks find it with an instanceof check.
 */
package cn.alnora.lifecycle.rxlifecycle;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.Subject;

/**
 * A fragment whose lifecycle events RxLifecycleCallbacks emits into its subject.
 */
public interface FragmentLifecycleProvider {
    Subject<FragmentEvent> getLifecycleSubject();
}

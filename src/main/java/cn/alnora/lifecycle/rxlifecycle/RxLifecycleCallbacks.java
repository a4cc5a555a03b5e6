/*
 * Registered as application activity callbacks, it maps each platform callback to the
 * ActivityEvent of the same stage and pushes it straight into the provider's subject with onNext.
 * When a FragmentActivity is created, it also registers the shared FragmentCallbacks on that
 * activity's support fragment manager, which do the same for fragments with FragmentEvent.
 * Components implementing neither provider interface get nothing. Events arrive on whatever thread
 * the platform calls back on, and the subjects are never completed here.
 */
package cn.alnora.lifecycle.rxlifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Emits each lifecycle event of an ActivityLifecycleProvider into its subject, and does the same for
 * the FragmentLifecycleProvider fragments of every FragmentActivity.
 */
public class RxLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * One stateless instance is shared by every activity's fragment manager; nothing here
     * unregisters it.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentCallbacks();

    /**
     * Activities that do not implement ActivityLifecycleProvider are skipped without error.
     */
    private static void emit(Activity activity, ActivityEvent event) {
        if (activity instanceof ActivityLifecycleProvider) {
            ((ActivityLifecycleProvider) activity).getLifecycleSubject().onNext(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registration happens in the create callback so the fragment manager reports from the
        // start; true also covers fragments nested inside other fragments.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }
        emit(activity, ActivityEvent.CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        emit(activity, ActivityEvent.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        emit(activity, ActivityEvent.RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        emit(activity, ActivityEvent.PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        emit(activity, ActivityEvent.STOP);
    }

    /**
     * No event is emitted for saving state.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // DESTROY is the last event sent from here; the subject gets onNext only, never
        // onComplete.
        emit(activity, ActivityEvent.DESTROY);
    }

    /**
     * Mirrors the activity side, mapping each FragmentManager callback to the FragmentEvent of the
     * same stage; the view callbacks give CREATE_VIEW and DESTROY_VIEW.
     */
    private static class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
        private static void emit(Fragment fragment, FragmentEvent event) {
            // Fragments that do not implement FragmentLifecycleProvider are skipped without error.
            if (fragment instanceof FragmentLifecycleProvider) {
                ((FragmentLifecycleProvider) fragment).getLifecycleSubject().onNext(event);
            }
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            emit(f, FragmentEvent.ATTACH);
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            emit(f, FragmentEvent.CREATE);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            emit(f, FragmentEvent.CREATE_VIEW);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.START);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.RESUME);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.PAUSE);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.STOP);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.DESTROY_VIEW);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.DESTROY);
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.DETACH);
        }
    }
}

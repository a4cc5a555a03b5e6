/*
 * Routes a fragment's FragmentManager callbacks to a delegate kept for that fragment. On attach it
 * reuses an active delegate or creates one, records it in a per-fragment map, and publishes a new
 * one in the caller's shared map. Every later callback looks the delegate up again, logs the step
 * and forwards to it. Detach calls the delegate's onDetach and removes it from both maps.
 * Fragments that got no delegate on attach are passed only to the superclass.
 */
package cn.alnora.lifecycle.delegate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards fragment lifecycle events to each fragment's own FragmentDelegate. Only fragments
 * that implement FragmentHost and have non-null arguments take part; all others are ignored.
 */
public class FragmentLifecycle extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * The most recently created delegate is stored under FRAGMENT_DELEGATE_KEY; each fragment
     * looks up its own delegate in fragmentDelegates.
     */
    private Map<String, Object> delegates;

    /**
     * Keyed by fragment instance, since Fragment's equals and hashCode are identity-based. Entries
     * last from attach to detach.
     */
    private final Map<Fragment, FragmentDelegate> fragmentDelegates = new HashMap<>();

    /**
     * The caller's map is kept by reference, so a delegate put here is visible to everyone else
     * who holds that map.
     */
    public FragmentLifecycle(Map<String, Object> delegates) {
        this.delegates = delegates;
    }

    /**
     * Returns null for fragments that do not qualify, or when no delegate is stored for the fragment.
     */
    private FragmentDelegate findDelegate(Fragment f) {
        // Both conditions are checked again on every callback, so a fragment whose arguments
        // become null after attach stops receiving forwarded events.
        if (f instanceof FragmentHost && f.getArguments() != null) {
            FragmentDelegate delegate = fragmentDelegates.get(f);
            return delegate;
        }
        return null;
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        f.getArguments();
        // A fragment with null arguments is skipped here and then by findDelegate in every later
        // callback, so it never gets a delegate.
        if (f instanceof FragmentHost && f.getArguments() != null) {
            Timber.d("%s ---> onFragmentAttached", f.toString());
            FragmentDelegate fragmentDelegate = findDelegate(f);
            // A stored delegate for this fragment that is still active is reused. Otherwise a new
            // delegate is created for this fragment and replaces the entry.
            if (fragmentDelegate == null || !fragmentDelegate.isActive()) {
                fragmentDelegate = new FragmentDelegateImpl(fm, f);
                // With two fragments attached, the per-fragment map holds both delegates but the
                // shared key holds only the one created last. A reused delegate does not reclaim
                // the key.
                fragmentDelegates.put(f, fragmentDelegate);
                delegates.put(FragmentDelegate.FRAGMENT_DELEGATE_KEY, fragmentDelegate);
            }
            // onAttach is forwarded to reused and new delegates alike.
            fragmentDelegate.onAttach(context);
        }
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        // Each callback from here on calls super first, then looks up the delegate and forwards
        // only if one exists, so other fragments get no extra work.
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentCreated", f.toString());
            fragmentDelegate.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentActivityCreated", f.toString());
            fragmentDelegate.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentViewCreated", f.toString());
            fragmentDelegate.onViewCreated(v, savedInstanceState);
        }
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentStarted", f.toString());
            fragmentDelegate.onStart();
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentResumed", f.toString());
            fragmentDelegate.onResume();
        }
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentPaused", f.toString());
            fragmentDelegate.onPause();
        }
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentStopped", f.toString());
            fragmentDelegate.onStop();
        }
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentSaveInstanceState", f.toString());
            fragmentDelegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentViewDestroyed", f.toString());
            fragmentDelegate.onViewDestroyed();
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentDestroyed", f.toString());
            fragmentDelegate.onDestroy();
        }
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        FragmentDelegate fragmentDelegate = findDelegate(f);
        if (fragmentDelegate != null) {
            Timber.d("%s ---> onFragmentDetached", f.toString());
            // The delegate's onDetach runs first, then the key is removed, so the next qualifying
            // attach creates a fresh delegate. The key is removed only if it holds this fragment's delegate.
            fragmentDelegate.onDetach();
            // The map entry is removed even if the shared key belongs to another fragment.
            fragmentDelegates.remove(f);
            // Reference comparison. For example, if fragment A attaches and then B, the key holds
            // B's delegate: detaching A leaves the key in place, and detaching B removes it.
            if (delegates.get(FragmentDelegate.FRAGMENT_DELEGATE_KEY) == fragmentDelegate) {
                delegates.remove(FragmentDelegate.FRAGMENT_DELEGATE_KEY);
            }
        }
    }
}

/*
 * Lifecycle callbacks for one activity, invoked by ActivityLifecycleDelegate as the matching
 * events of that activity arrive.
 */
package cn.alnora.lifecycle.delegate;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Per-activity hooks that mirror the activity lifecycle, created by ActivityLifecycleDelegate for
 * every ActivityHost.
 */
public interface ActivityDelegate extends Parcelable {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();
}

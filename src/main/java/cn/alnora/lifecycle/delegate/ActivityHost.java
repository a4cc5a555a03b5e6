/*
 * Activities implement this to receive a delegate; ActivityLifecycleDelegate gives delegates only
 * to activities of this type.
 */
package cn.alnora.lifecycle.delegate;

/**
 * An activity that takes part in the lifecycle framework: it gets an ActivityDelegate.
 */
public interface ActivityHost {
    boolean isEventBusEnabled();

    boolean isLifecycleBound();

    boolean isStatusBarEnabled();

    boolean isFullScreen();
}

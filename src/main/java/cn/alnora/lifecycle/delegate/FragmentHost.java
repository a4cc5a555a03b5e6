/*
 * Two flags a fragment reports: whether it uses the event bus and whether it is lifecycle bound.
 */
package cn.alnora.lifecycle.delegate;

/**
 * A fragment that takes part in the lifecycle framework: FragmentLifecycle gives it a
 * FragmentDelegate.
 */
public interface FragmentHost {
    boolean isEventBusEnabled();

    boolean isLifecycleBound();
}

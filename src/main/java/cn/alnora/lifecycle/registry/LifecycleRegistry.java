/*
 * Exposes a shared string-keyed store and the ActivityTracker used for lifecycle wiring.
 */
package cn.alnora.lifecycle.registry;

import cn.alnora.lifecycle.delegate.ActivityTracker;

import java.util.Map;

public interface LifecycleRegistry {
    Map<String, Object> getStore();

    ActivityTracker getDelegateHost();

}

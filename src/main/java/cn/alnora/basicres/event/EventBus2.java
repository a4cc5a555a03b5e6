/*
 * Wraps the process-wide greenrobot EventBus. Both static getters return the same eagerly created
 * instance, and register, unregister and post forward to the bus.
 */
package cn.alnora.basicres.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: one greenrobot EventBus behind getDefault() and getInstance().
 */
public class EventBus2 {
    private static final EventBus2 INSTANCE = new EventBus2();

    private final EventBus bus = EventBus.getDefault();

    public static EventBus2 getDefault() {
        return INSTANCE;
    }

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // EventBus throws when an object registers twice, so a repeated register call is ignored
        // here.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
